/*
 * Three public fields, left, top and width; no height is kept.
 */
package unnamed;

public class Bounds
{
    public int left;
    public int top;
    public int width;
}
