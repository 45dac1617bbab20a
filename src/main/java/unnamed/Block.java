/*
 * Plain public fields for a rectangle's position, size, worldY and visibility.
 */
package unnamed;

public class Block
{
    public int x;
    public int y;
    public int width;
    public int height;
    public int worldY;
    public boolean visible;
}
