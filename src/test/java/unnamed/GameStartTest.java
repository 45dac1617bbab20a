package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// the MIDlet as the phone runs it: its canvas loop paints the scenes, keys come as phone key codes
public class GameStartTest
{
    /**
     * Phone key codes. toGameKey turns -6 into 27 and passes the others through getGameAction.
     */
    static final int FIRE = -5;
    static final int DOWN = -2;
    static final int LEFT_SOFT = -6;

    static void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception
    {
        // Polls for up to 100 × 50 ms (5 s), then asserts once more.
        for (int i = 0; i < 100 && !done.call(); i++)
        {
            Thread.sleep(50);
        }
        assertTrue(what, done.call());
    }

    // through the phone's event queue, as the keypad sends them
    static void key(GameContext context, int keyCode) throws Exception
    {
        org.microemu.DisplayAccess display = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        // The pause gives the canvas loop time to handle the key and paint.
        Thread.sleep(150);
    }

    @Test
    public void startsOnTheMainMenuPlaysPausesResumesAndExits() throws Exception
    {
        GameContext context = Phone.start();
        waitFor("main menu", () -> context.sceneManager.getCurrentIndex() == 1);
        key(context, FIRE);
        waitFor("car selection", () -> context.sceneManager.getCurrentIndex() == 2 && Game.state == 21);
        key(context, LEFT_SOFT);
        waitFor("race", () -> Game.state == 4 && !Game.loading);

        // A pause followed by showing the canvas again must land on the pause menu, state 2.
        main.GameMIDlet.getInstance().pauseApp();
        context.showNotify();
        waitFor("pause menu on resume", () -> Game.state == 2);
        key(context, LEFT_SOFT);
        waitFor("race resumed", () -> Game.state == 4);

        // quit the race from the pause menu, then exit from the main menu
        key(context, LEFT_SOFT);
        // Three downs reach the fourth item, quit. The next two left-soft presses choose it and
        // confirm.
        for (int i = 0; i < 3; i++)
        {
            key(context, DOWN);
        }
        key(context, LEFT_SOFT);
        key(context, LEFT_SOFT);
        waitFor("main menu again", () -> context.sceneManager.getCurrentIndex() == 1);
        // Three downs reach exit, the last item.
        for (int i = 0; i < 3; i++)
        {
            key(context, DOWN);
        }
        key(context, FIRE);
        assertFalse(context.running);

        // a MIDlet destroyed while the start-up ad is shown has no game screen yet
        new main.GameMIDlet().destroyApp(true);
    }
}
