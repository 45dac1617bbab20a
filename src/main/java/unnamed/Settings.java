/*
 * Each scene's switches and frame delay; every flag defaults to true except destroyOnLeave, and
 * frameDelay defaults to 100, which apply replaces with a SceneTransition's delay.
 */
package unnamed;

public class Settings
{
    public static boolean initialized;

    public boolean resetKeysOnActivate = true;
    public boolean timerOnResume = true;
    public boolean notifyOnSwitch = true;
    public boolean destroyOnLeave = false;
    public boolean repaintOnTimer = true;
    public int frameDelay = 100;

    public void apply(SceneTransition trans)
    {
        frameDelay = trans.frameDelay;
    }
}
