/*
 * Builds an ImageFrame from another through copyTo, then takes its source position and shares its
 * image reference.
 */
package unnamed;

public class FrameCopy extends ImageFrame
{
    public FrameCopy(ImageFrame pSource)
    {
        pSource.copyTo(this);
        srcX = pSource.srcX;
        srcY = pSource.srcY;
        image = pSource.image;
    }
}
