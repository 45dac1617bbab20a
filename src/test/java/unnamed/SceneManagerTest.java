/*
 * Tests SceneManager with a minimal GameScreen subclass that counts its deactivate and tick calls.
 * queueSwitch only records a request, which takes effect on the next paint, so each queueSwitch is
 * followed by paint(null). The counting scene ignores its Graphics, so null is enough.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class SceneManagerTest
{
    static class Scene extends GameScreen
    {
        int deactivations;
        int ticks;

        public void deactivate(boolean resume)
        {
            deactivations++;
        }

        public void tick(Graphics g)
        {
            ticks++;
        }
    }

    @Test
    public void aSwitchToAnEmptySlotOrToTheSameSceneKeepsTheSceneRunning() throws Exception
    {
        SceneManager manager = new SceneManager();
        manager.init(3, null);
        Scene scene = new Scene();
        scene.settings.frameDelay = 0;
        // Because destroyOnLeave is set, a switch that really left this scene would deactivate it.
        // deactivations staying at 0 shows that it was never left.
        scene.settings.destroyOnLeave = true;
        manager.setScene(1, scene, null);
        manager.queueSwitch(1, true);
        manager.paint(null);

        // slot 0 is empty, slot 3 past the end: no change
        manager.queueSwitch(0, true);
        manager.paint(null);
        manager.queueSwitch(3, true);
        manager.paint(null);
        assertEquals(0, scene.deactivations);

        // the same scene again is entered again, not destroyed
        manager.queueSwitch(1, true);
        manager.paint(null);
        assertEquals(1, manager.getCurrentIndex());
        // Across every paint so far, the scene has ticked just once: the paint after the 5 ms
        // sleep.
        Thread.sleep(5);
        manager.paint(null);
        assertEquals(1, scene.ticks);
        // A key reaches the current scene, whose keyStates is 1 afterwards.
        manager.keyPressed(16);
        assertEquals(1, scene.keyStates);
    }
}
