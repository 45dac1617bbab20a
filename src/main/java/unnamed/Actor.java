/*
 * Plain public fields for a moving object's position, size, speed, visibility, respawn countdown
 * and shake offsets, with no behaviour.
 */
package unnamed;

public class Actor
{
    public int x;
    public int y;
    public int width;
    public int height;
    public int speed;
    public int worldY;
    public boolean active;
    public boolean visible;
    public int respawnTimer;
    public boolean shaking;
    public int shakeTimer;
    public int shakeX;
    public int shakeY;
}
