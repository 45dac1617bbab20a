package unnamed;

public class Clock
{
    private long last = System.currentTimeMillis();

    // adds the time since the last tick to Game.timer
    public void tick()
    {
        long now = System.currentTimeMillis();
        Game.timer += (int) (now - last);
        last = now;
    }

    // starts counting again from now, so that time spent paused is not counted
    public void reset()
    {
        last = System.currentTimeMillis();
    }
}
