package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The game's canvas with what every screen shares: fonts, texts, text boxes and sound. It creates the
 * Game, registers the scenes (1 the main menu, 2 the race) and starts on the main menu.
 */
public class GameContext extends GameCanvas
{
    public static GameContext instance;
    public static ImageFrame[] titleFont;
    public static boolean soundEnabled = true;

    public TextFont textRenderer = new TextFont();
    public ImageFrame[] menuFont;
    public ImageFrame[] hudFont;
    // the font of the score tables
    public TextFont font = new TextFont();
    public ImageFrame[] fontGlyphs;
    public StringTable strings;
    public TextBox scrollText = new TextBox();
    public TextBox textBox = new TextBox();
    public Image progressBarImage;
    public Image progressMarkerImage;
    Player player;

    public GameContext(MIDlet midlet)
    {
        // instance is set first, because the scenes built below reach the context through it.
        instance = this;
        menuFont = ResourceLoader.getFont(6145);
        hudFont = ResourceLoader.getFont(6146);
        fontGlyphs = ResourceLoader.getFont(6147);
        strings = new StringTable(ResourceLoader.read(4096));
        progressBarImage = ResourceLoader.getImage(1027);
        progressMarkerImage = ResourceLoader.getImage(1028);
        // The fonts and strings must already be loaded here: Game's constructor selects menuFont
        // and measures it.
        sceneManager.init(3, new Game(this, midlet));
        sceneManager.setScene(1, new MainMenu(), null);
        // The transition lasts one tick, in milliseconds.
        sceneManager.setScene(2, new GameWorld(), new SceneTransition(1000 / Constants.ticksPerSecond));
        sceneManager.queueSwitch(1, true);
        // The paint thread starts only after every scene is registered.
        new Thread(this).start();
    }

    // stops the sound that plays when sound has been switched off
    public void updateSound()
    {
        if (!soundEnabled && player != null)
        {
            player.close();
            player = null;
        }
    }

    public void playSound(byte id)
    {
        // Only one sound plays at a time. A new request stops the old one even when sound is off.
        if (player != null)
        {
            player.close();
            player = null;
        }
        if (!soundEnabled)
        {
            return;
        }
        try
        {
            // The sound file is named 5120 + id; id 3 reads "/res/5123".
            player = Manager.createPlayer(getClass().getResourceAsStream("/res/" + (5120 + id)), "audio/x-wav");
            player.start();
        }
        catch (Exception e)
        {
            // a phone without audio plays on silently
            System.out.println("No sound " + id + ": " + e);
        }
    }
}
