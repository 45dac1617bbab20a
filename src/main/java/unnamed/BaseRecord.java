/*
 * Adds lane and lane-change fields to Actor's state, with no behaviour.
 */
package unnamed;

public class BaseRecord extends Actor
{
    public int lane;
    public int laneChangeCount;
    public int laneChangeInterval;
    public boolean changingLane;
    public int speedGap;
}
