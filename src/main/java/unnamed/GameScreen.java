package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A scene of the SceneManager. The methods below do nothing here; the scenes override those they need.
 */
public class GameScreen
{
    public static SceneManager sceneManager;
    public static Object context;

    public int sceneIndex;
    public int previousIndex;
    // the keys held down, a bit for each key code from 16 on
    public int keyStates;
    public boolean justActivated;
    public Settings settings = new Settings();

    public Object getGame()
    {
        return context;
    }

    public void activate(boolean resume)
    {
    }

    public void deactivate(boolean resume)
    {
    }

    public void destroy()
    {
    }

    public void paint(Graphics g)
    {
    }

    public void tick(Graphics g)
    {
    }

    public void afterActivation()
    {
        justActivated = false;
    }

    public void keyPressed(int key)
    {
    }

    public void keyReleased(int key)
    {
    }
}
