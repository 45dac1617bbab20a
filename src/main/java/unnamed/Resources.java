/*
 * Creates images from whole resource byte arrays, ignoring the id, and counts frame copies through
 * beginFrameCopy.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Resources
{
    // frames copied so far by ImageFrame.duplicate
    public static int frameCopies;

    public static Image createImage(int pId, byte[] pData)
    {
        return Image.createImage(pData, 0, pData.length);
    }

    public static void beginFrameCopy()
    {
        frameCopies++;
    }
}
