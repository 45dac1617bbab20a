/*
 * A plain holder of six public int fields, with no methods.
 */
package unnamed;

public class SpriteDef
{
    public int srcX;
    public int srcY;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
}
