package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's files, one for each id under /res/ in the jar. Ids are (pack << 10) | entry.
 * An instance reads a file's bytes in order, as readMap does through Game.input.
 */
public class ResourceLoader
{
    private byte[] data;
    private int position;

    ResourceLoader(byte[] data)
    {
        this.data = data;
    }

    public static byte[] read(int id)
    {
        InputStream in = ResourceLoader.class.getResourceAsStream("/res/" + id);
        if (in == null)
        {
            throw new RuntimeException("missing resource " + id);
        }
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer))
            {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        }
        catch (IOException e)
        {
            throw new RuntimeException("resource " + id + ": " + e);
        }
    }

    public static Image getImage(int id)
    {
        return Resources.createImage(id, read(id));
    }

    /**
     * A font file: a short with the glyph count, ten shorts of ImageFrame fields for each glyph,
     * then an int with the length of the glyph image and the image itself.
     */
    public static ImageFrame[] getFont(int id)
    {
        ResourceLoader in = new ResourceLoader(read(id));
        ImageFrame[] frames = new ImageFrame[in.readShort()];
        short[] fields = new short[10];
        for (int i = 0; i < frames.length; i++)
        {
            for (int j = 0; j < fields.length; j++)
            {
                fields[j] = in.readShort();
            }
            frames[i] = new ImageFrame();
            frames[i].readFields(fields);
        }
        byte[] image = new byte[in.readInt()];
        System.arraycopy(in.data, in.position, image, 0, image.length);
        ImageFrame.loadImages(frames, id, image, null);
        return frames;
    }

    // opens a file for reading through Game.input
    public static void open(int id)
    {
        ((Game) GameScreen.context).input = new ResourceLoader(read(id));
    }

    public byte readByte()
    {
        return data[position++];
    }

    public short readShort()
    {
        return (short) ((readByte() << 8) | (readByte() & 0xff));
    }

    public int readInt()
    {
        return (readShort() << 16) | (readShort() & 0xffff);
    }
}
