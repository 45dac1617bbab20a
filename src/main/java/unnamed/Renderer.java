package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Renderer
{
    // draws the region (srcX, srcY, width, height) of an image with its top left corner at (x, y)
    public void drawRegion(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height, int transform, int layer)
    {
        g.drawRegion(image, srcX, srcY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawTileRegion(Graphics g, TileMap map, int x, int y, int srcX, int srcY, int width, int height, int transform, int layer)
    {
        drawRegion(g, map.image, x, y, srcX, srcY, width, height, transform, layer);
    }
}
