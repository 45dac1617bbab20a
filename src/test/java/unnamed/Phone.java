package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the game's MIDlet in MicroEmulator's headless mode, on a 240 x 320 screen with racing.jad,
 * and lets a test drive the race frame by frame.
 */
public class Phone
{
    static GameContext start() throws Exception
    {
        // The MIDlet starts once per JVM; later tests reuse it and every static field it left.
        if (GameContext.instance == null)
        {
            org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "--propertiesjad", "racing.jad", "--appclassloader", "system", "main.GameMIDlet"});
            // Waits up to 10 s for the GameContext constructor to run.
            for (int i = 0; i < 100 && GameContext.instance == null; i++)
            {
                Thread.sleep(100);
            }
        }
        return GameContext.instance;
    }

    // the canvas loop stopped, so that the test paints itself and shares no text buffer with the loop
    static GameContext stopped() throws Exception
    {
        GameContext context = start();
        context.running = false;
        // The sleep lets the loop finish the frame it was in before the test paints.
        Thread.sleep(100);
        return context;
    }

    // the race scene, with the canvas loop stopped so that the test paints its frames itself
    static GameWorld world() throws Exception
    {
        GameContext context = stopped();
        // Off-screen graphics the size of the emulated screen.
        graphics = Image.createImage(240, 320).getGraphics();
        // The race is slot 2 of the scene manager's scenes array, as GameContext registers it.
        Field scenes = SceneManager.class.getDeclaredField("scenes");
        scenes.setAccessible(true);
        GameWorld world = (GameWorld) ((GameScreen[]) scenes.get(context.sceneManager))[2];
        // a new game from level 1, whatever an earlier test left
        Game.levelNumber = 1;
        GameCanvas.savedGame = null;
        world.activate(false);
        return world;
    }

    static Graphics graphics;

    static void press(GameScreen scene, int key)
    {
        scene.keyPressed(key);
        scene.keyReleased(key);
    }

    // from car selection, loads the level and counts down to the start
    static void startRace(GameWorld world)
    {
        press(world, 27);
        // Paints up to 500 frames while the level loads or the countdown runs.
        for (int i = 0; i < 500 && (Game.loading || !world.running); i++)
        {
            world.paint(graphics);
        }
    }

    /**
     * Drives until the race is over: full speed, nitro when there is some, around the hazards, towards
     * fuel cans and away from the track's edges. Returns the number of frames.
     */
    static int drive(GameWorld world)
    {
        int held = 0;
        int frames = 0;
        while (Game.state == 4 && frames < 5000)
        {
            if (world.thrustCommand == 0 && world.player.active)
            {
                // 1 is UP, held for thrust.
                world.keyPressed(1);
            }
            if (GameWorld.nitroCount > 0 && !world.dashing)
            {
                // 21 is the '5' key.
                world.keyPressed(21);
            }
            int target = lineFor(world);
            // The 2-unit dead band stops steering from flipping every frame. 5 steers right and 2
            // left.
            int want = world.player.x < target - 2 ? 5 : world.player.x > target + 2 ? 2 : 0;
            // A key goes down or up only when the wanted direction changes, with the old one
            // released first.
            if (want != held)
            {
                if (held != 0)
                {
                    world.keyReleased(held);
                }
                if (want != 0)
                {
                    world.keyPressed(want);
                }
                held = want;
            }
            world.paint(graphics);
            frames++;
        }
        if (held != 0)
        {
            world.keyReleased(held);
        }
        // Thrust is released so the next race starts without it.
        world.keyReleased(1);
        return frames;
    }

    private static int lineFor(GameWorld world)
    {
        int y = world.player.worldY;
        int target = 70;
        for (int i = 0; i < world.powerupCount; i++)
        {
            Actor can = world.fuelActors[i];
            // The last can in the array with worldY less than the player's, by under 300, sets the
            // line.
            if (can.active && can.worldY < y && y - can.worldY < 300)
            {
                target = can.x;
            }
        }
        Block[][] all = {world.spikeBlocks, world.sawBlocks, world.obstacleBlocks, world.hazardBlocks};
        for (int k = 0; k < all.length; k++)
        {
            for (int i = 0; i < all[k].length; i++)
            {
                Block b = all[k][i];
                // A block counts when it lies from 40 above to 250 below the player's worldY and
                // overlaps the 14-wide span at target.
                if (b != null && b.worldY < y + 40 && y - b.worldY < 250 && target + 14 > b.x && target < b.x + b.width)
                {
                    // Passes 16 to the block's left if that stays at or above 48, otherwise 2 to
                    // its right: x 60, width 20 gives 82.
                    target = b.x - 16 >= 48 ? b.x - 16 : b.x + b.width + 2;
                }
            }
        }
        // The line is kept within 48 to 96.
        return Math.max(48, Math.min(96, target));
    }
}
