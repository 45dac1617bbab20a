package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The state the scenes share: the screen, the race in progress, scores, the menus' selection,
 * and the images and soft keys every screen draws.
 */
public class Game
{
    /**
     * Both are read from the canvas once, when Game is built.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int state;
    public static int levelNumber = 1;
    public static int selectedCar;
    public static boolean loading;
    public static int loadCounter;
    public static boolean advancing;
    public static boolean dialogOpen;
    public static long levelScore;
    public static long totalScore;
    public static int unlockedLevel;
    public static int currentLevel = 1;
    public static int currentWorld;
    public static int timer;
    public static int soundOptionId = 19;
    // 1 while the main menu shows the tables, 2 during a game
    public static int menuMode = 1;
    public static int menuCursor;
    public static int lineHeight;
    public static int topMargin;
    public static int softKeyBarHeight;
    public static Renderer renderer = new Renderer();
    public static Clock clock = new Clock();
    public static ScoreScreen scoreManager;
    public static Image headerImage;
    public static Image footerImage;
    public static Image softKeyImage;
    private static Random rand = new Random();

    public ResourceLoader input;
    // the tile images of the ten levels, the five tracks each played twice
    public int[] tileSets = {14337, 15361, 16385, 17409, 18433, 14337, 15361, 16385, 17409, 18433};
    public ScoreHolder scoreHolder;
    GameContext context;

    public Game(GameContext context, MIDlet midlet)
    {
        this.context = context;
        screenWidth = context.getWidth();
        screenHeight = context.getHeight();
        headerImage = ResourceLoader.getImage(1024);
        footerImage = ResourceLoader.getImage(1025);
        softKeyImage = ResourceLoader.getImage(1026);
        // The menu font is selected before measuring, because getHeight reports the height of the
        // glyph set in use.
        context.textRenderer.setGlyphs(context.menuFont);
        lineHeight = context.textRenderer.getHeight();
        topMargin = lineHeight;
        softKeyBarHeight = footerImage.getHeight();
        scoreHolder = new ScoreHolder(this);
        scoreHolder.baseUrl = midlet.getAppProperty("Score-Server-URL");
        scoreManager = new ScoreScreen(context, this);
        // the progress saved with the scores: the game offers to continue from its level
        GameCanvas.savedGame = GameCanvas.readBuffer;
        if (GameCanvas.savedGame != null)
        {
            levelNumber = currentLevel;
        }
    }

    // a number from min to max, both included
    public static int random(int min, int max)
    {
        // The remainder can be negative, so Math.abs folds it into 0..max-min. For example,
        // random(1, 6) takes a remainder in -5..5, folds it to 0..5 and returns 1..6.
        return min + Math.abs(rand.nextInt() % (max - min + 1));
    }

    // a number from 'from' up to, not including, 'to'
    public static int randomBetween(int from, int to)
    {
        // to must be greater than from, or Random.nextInt throws IllegalArgumentException.
        return from + rand.nextInt(to - from);
    }

    public static void drawBackground(Graphics g)
    {
        g.drawImage(headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(footerImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
    }

    // the labels of the soft keys, text ids or -1 for none; clear first blanks the soft-key bar
    public void drawSoftKeys(int left, int right, Graphics g, boolean clear)
    {
        if (clear)
        {
            g.setColor(0);
            g.fillRect(0, screenHeight - softKeyBarHeight, screenWidth, softKeyBarHeight);
        }
        TextFont text = context.textRenderer;
        // The menu font stays selected after this call.
        text.setGlyphs(context.menuFont);
        // Subtraction binds tighter than the shift, so this is screenHeight - (bar - text) / 2.
        // The text's bottom sits half the spare height above the screen's bottom: a 20-pixel bar
        // with 12-pixel text gives screenHeight - 4.
        int y = screenHeight - (softKeyBarHeight - text.getHeight() >> 1);
        if (left >= 0)
        {
            // The labels are inset 4 pixels from the screen's left and right edges.
            text.drawString(g, context.strings.get(left), 4, y, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (right >= 0)
        {
            text.drawString(g, context.strings.get(right), screenWidth - 4, y, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
}
