/*
 * Draws the main menu list over the background, or leaves drawing to the score screen while
 * GameState.menuStep is not 0, and moves Game.menuCursor with the keys, wrapping at both ends.
 * Selecting an item queues the race scene, shows the local table, fetches and shows the online
 * one, or destroys the MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMIDlet;

/**
 * The main menu scene: play, the high-score table, the online table and exit.
 * GameState.menuStep says what it shows, Game.menuCursor which item is selected.
 */
public class MainMenu extends GameScreen
{
    /**
     * Text ids in order; the index is the cursor value select switches on.
     */
    static final int[] ITEMS = {8, 55, 58, 31};

    public void activate(boolean resume)
    {
        Game.menuMode = 1;
    }

    public void paint(Graphics g)
    {
        GameContext context = GameContext.instance;
        g.setColor(1515804);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        if (GameState.menuStep != 0)
        {
            Game.scoreManager.drawScores(g, GameState.menuStep);
            return;
        }
        Game.drawBackground(g);
        TextFont text = context.textRenderer;
        text.setGlyphs(context.menuFont);
        int lineHeight = Game.lineHeight << 1;
        // Centres the block vertically: with double line height 2h, four items take 8h, so y
        // starts at (screenHeight - 8h) / 2.
        int y = Game.screenHeight - ITEMS.length * lineHeight >> 1;
        for (int i = 0; i < ITEMS.length; i++)
        {
            if (i == Game.menuCursor)
            {
                g.setColor(0xFFCC00);
                // The frame is inset by four paddings on each side.
                GameCanvas.drawFrame(g, MenuController.padding << 2, y - 3, Game.screenWidth - (MenuController.padding << 3), Game.lineHeight + 5);
            }
            text.drawString(g, context.strings.get(ITEMS[i]), Game.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
            y += lineHeight;
        }
        ((Game) getGame()).drawSoftKeys(9, -1, g, false);
    }

    public void keyPressed(int key)
    {
        if (GameState.menuStep != 0)
        {
            // a table: back returns to the list
            if (key == 29)
            {
                GameState.menuStep = 0;
            }
            return;
        }
        switch (key)
        {
            case 1:
            case 18:
                // Adding length - 1 rather than subtracting 1 keeps the value non-negative: from 0
                // it gives 3.
                Game.menuCursor = (Game.menuCursor + ITEMS.length - 1) % ITEMS.length;
                break;
            case 6:
            case 24:
                Game.menuCursor = (Game.menuCursor + 1) % ITEMS.length;
                break;
            case 8:
            case 21:
            case 27:
                select();
                break;
        }
    }

    void select()
    {
        switch (Game.menuCursor)
        {
            case 0:
                // The mode is set before the switch is queued, so the race scene starts in game
                // mode.
                Game.menuMode = 2;
                sceneManager.queueSwitch(2, true);
                break;
            case 1:
                GameState.menuStep = 6;
                break;
            case 2:
                GameState.menuStep = 7;
                ((Game) getGame()).scoreHolder.fetch();
                break;
            case 3:
                GameMIDlet.getInstance().destroyApp(true);
                GameMIDlet.getInstance().notifyDestroyed();
                break;
        }
    }
}
