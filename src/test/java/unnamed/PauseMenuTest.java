/*
 * Opens the pause menu from a running race through the race scene's key handler and checks the
 * game state, menu items and sound flags that it changes. Each test gets a new race from
 * Phone.world and Phone.startRace. These stop the canvas loop, so frames advance only when the
 * test calls paint. Keys go through Phone.press, which presses and then releases. The state lives
 * in static fields of Game, GameWorld and GameContext, and Phone.world resets the level and saved
 * game, so no test depends on another test's order.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class PauseMenuTest
{
    static final int UP = 1;
    static final int DOWN = 6;
    static final int SELECT = 27;
    static final int BACK = 29;

    @Test
    public void theMenuOpensFromARaceAndResumesIt() throws Exception
    {
        GameWorld world = Phone.world();
        Phone.startRace(world);
        // UP is pressed and not released. Phone.drive holds this same key for full speed, so the
        // car is driving during the 20 painted frames before the pause.
        world.keyPressed(UP);
        for (int i = 0; i < 20; i++)
        {
            world.paint(Phone.graphics);
        }
        // The distance is a static field, sampled just before the menu opens so that the painted
        // frame below can be compared with it.
        int distance = GameWorld.distance;
        // SELECT during the race opens the menu. The test expects state 2 while the menu is open.
        Phone.press(world, SELECT);
        assertEquals(2, Game.state);
        world.paint(Phone.graphics);
        // the race stands still while the menu is open
        assertEquals(distance, GameWorld.distance);
        // The cursor is still on the first item, so SELECT resumes the race and the state returns
        // to 4, the state that Phone.drive loops on while racing.
        Phone.press(world, SELECT);
        assertEquals(4, Game.state);
    }

    @Test
    public void theSoundItemSwitchesSoundOffAndOnAndItsLabelFollows() throws Exception
    {
        GameWorld world = Phone.world();
        Phone.startRace(world);
        Phone.press(world, SELECT);
        // One DOWN moves the cursor to item 1, the sound item that items[1] is checked against
        // below.
        Phone.press(world, DOWN);
        Phone.press(world, SELECT);
        assertFalse(GameContext.soundEnabled);
        // While sound is off, both Game.soundOptionId and the item's action are 20. After sound is
        // switched back on, the action is 19, so the label is chosen from this id.
        assertEquals(20, Game.soundOptionId);
        assertEquals(20, world.menu.items[1].action);
        // No player exists before the call, and playSound(3) creates none while sound is off.
        assertNull(GameContext.instance.player);
        GameContext.instance.playSound((byte) 3);
        assertNull(GameContext.instance.player);

        // The cursor has stayed on item 1, so a second SELECT switches sound on again, and
        // menuStates[0].selected is still 1 afterwards.
        Phone.press(world, SELECT);
        assertTrue(GameContext.soundEnabled);
        assertEquals(19, world.menu.items[1].action);
        assertEquals(1, world.menu.menuStates[0].selected);
    }

    @Test
    public void helpScrollsAndQuitAsksBeforeLeavingForTheMainMenu() throws Exception
    {
        GameWorld world = Phone.world();
        Phone.startRace(world);
        Phone.press(world, SELECT);
        // Two DOWNs reach item 2, which opens help at menu level 2.
        Phone.press(world, DOWN);
        Phone.press(world, DOWN);
        Phone.press(world, SELECT);
        assertEquals(2, GameWorld.menuLevel);
        world.paint(Phone.graphics);
        // DOWN and UP scroll the help text, then BACK returns to the top menu level 0.
        Phone.press(world, DOWN);
        Phone.press(world, UP);
        Phone.press(world, BACK);
        assertEquals(0, GameWorld.menuLevel);

        // The cursor is still on item 2 after help, so one more DOWN reaches the quit item, whose
        // confirmation is menu level 3.
        Phone.press(world, DOWN);
        Phone.press(world, SELECT);
        assertEquals(3, GameWorld.menuLevel);
        world.paint(Phone.graphics);
        // BACK from the confirmation returns to level 0 and keeps the game paused in state 2.
        Phone.press(world, BACK);
        assertEquals(0, GameWorld.menuLevel);
        assertEquals(2, Game.state);
        // The first SELECT opens the confirmation again and the second confirms it. After the
        // context paints, the scene manager is on scene 1 rather than scene 2, the race that
        // Phone.world takes.
        Phone.press(world, SELECT);
        Phone.press(world, SELECT);
        assertEquals(1, Game.menuMode);
        GameContext.instance.paint(Phone.graphics);
        assertEquals(1, GameContext.instance.sceneManager.getCurrentIndex());
    }
}
