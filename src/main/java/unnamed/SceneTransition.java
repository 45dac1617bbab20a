/*
 * Carries a frame delay that Settings.apply copies into a scene's settings.
 */
package unnamed;

public class SceneTransition
{
    public int frameDelay;

    public SceneTransition(int frameDelay)
    {
        this.frameDelay = frameDelay;
    }
}
