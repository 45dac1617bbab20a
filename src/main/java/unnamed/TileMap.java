package unnamed;

import javax.microedition.lcdui.Image;

public class TileMap
{
    // one row of tiles, tile n drawn from x = (n - 1) * Constants.tileWidth
    public Image image;

    public void load(int pImageId, Image pImage)
    {
        image = pImage != null ? pImage : ResourceLoader.getImage(pImageId);
    }
}
