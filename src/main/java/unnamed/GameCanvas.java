/*
 * Runs the loop that repaints through the SceneManager about every ten milliseconds, turns phone
 * key codes into the game's key numbers, passes show, hide and destroy events on, and keeps one
 * record in each store named "racing" plus its id. The static helpers share a buffer and a
 * position for each direction: readInt, readLong and readString move readPosition through
 * readBuffer, and the write helpers move writePosition through writeBuffer, all high byte first.
 * The caller sets the buffer and position first, and values must be read back in the order they
 * were written.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen canvas the MIDlet shows: it runs the loop that repaints through the SceneManager,
 * hands on the keys and the MIDlet's lifecycle, and keeps the records in the phone's record store.
 */
public class GameCanvas extends Canvas implements Runnable
{
    public static byte[] readBuffer;
    public static int readPosition;
    public static byte[] writeBuffer;
    public static int writePosition;
    // the saved progress record, null when there is none
    public static byte[] savedGame;

    SceneManager sceneManager = new SceneManager();
    boolean running = true;

    public GameCanvas()
    {
        setFullScreenMode(true);
    }

    public void run()
    {
        while (running)
        {
            // serviceRepaints blocks until paint has run, so each frame finishes before the sleep
            // and the next repaint.
            repaint();
            serviceRepaints();
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the loop, and with it the thread.
                return;
            }
        }
    }

    protected void paint(Graphics g)
    {
        sceneManager.paint(g);
    }

    public void showNotify()
    {
        handleLifecycle(1);
    }

    public void hideNotify()
    {
        handleLifecycle(2);
    }

    // 1: shown again, 2: hidden or paused, 3: destroyed
    public void handleLifecycle(int event)
    {
        switch (event)
        {
            case 1:
                sceneManager.resume();
                break;
            case 2:
                sceneManager.deactivate();
                break;
            case 3:
                // Clearing running stops run at its next check; any other event number does
                // nothing.
                running = false;
                break;
        }
    }

    protected void keyPressed(int keyCode)
    {
        sceneManager.keyPressed(toGameKey(keyCode));
    }

    protected void keyReleased(int keyCode)
    {
        sceneManager.keyReleased(toGameKey(keyCode));
    }

    // keys 0-9 are 16-25, '#' is 3, the soft keys 27 and 29, the rest their game actions
    int toGameKey(int keyCode)
    {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
        {
            // KEY_NUM0 to KEY_NUM9 are consecutive codes, so '5' (53) gives 53 - 48 + 16 = 21.
            return keyCode - KEY_NUM0 + 16;
        }
        if (keyCode == KEY_POUND)
        {
            return 3;
        }
        // -6 becomes 27 and -7 becomes 29, which the menus take as select and back.
        if (keyCode == -6)
        {
            return 27;
        }
        if (keyCode == -7)
        {
            return 29;
        }
        // The game actions UP, DOWN and FIRE are 1, 6 and 8, the numbers MainMenu accepts beside
        // 18, 24 and 21; a key with no action gives 0.
        return getGameAction(keyCode);
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2)
    {
        g.drawLine(x1, y1, x2, y2);
    }

    public static void drawFrame(Graphics g, int x, int y, int width, int height)
    {
        g.drawRect(x, y, width, height);
    }

    // record n is the only record of the store "racing" + n
    public byte[] loadRecord(int id)
    {
        try
        {
            // With false a missing store throws, and the catch turns that and any other failure
            // into null.
            RecordStore store = RecordStore.openRecordStore("racing" + id, false);
            try
            {
                return store.getRecord(1);
            }
            finally
            {
                // Closed in finally, so the store is closed even when getRecord throws.
                store.closeRecordStore();
            }
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public void saveRecord(int id, byte[] data)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("racing" + id, true);
            try
            {
                // The first save adds the record, which is id 1 in a new store; later saves
                // overwrite record 1.
                if (store.getNumRecords() == 0)
                {
                    store.addRecord(data, 0, data.length);
                }
                else
                {
                    store.setRecord(1, data, 0, data.length);
                }
            }
            finally
            {
                store.closeRecordStore();
            }
        }
        catch (Exception e)
        {
            // A failed save is only logged; the caller cannot tell it failed.
            System.out.println("Unable to save record " + id + ": " + e);
        }
    }

    public static int readInt()
    {
        int value = 0;
        for (int i = 0; i < 4; i++)
        {
            // Big-endian: the bytes 1, 2, 3, 4 give 0x01020304.
            value = (value << 8) | (readBuffer[readPosition++] & 0xff);
        }
        return value;
    }

    public static long readLong()
    {
        long high = readInt();
        // The low half is masked so its sign does not fill the top 32 bits: high 1 and low -1 give
        // 0x1FFFFFFFF.
        return (high << 32) | (readInt() & 0xffffffffL);
    }

    public static String readString()
    {
        // A length int, then two bytes per char, high byte first, as writeString writes them.
        char[] chars = new char[readInt()];
        for (int i = 0; i < chars.length; i++)
        {
            chars[i] = (char) (((readBuffer[readPosition++] & 0xff) << 8) | (readBuffer[readPosition++] & 0xff));
        }
        return new String(chars);
    }

    public static void writeInt(int value)
    {
        for (int shift = 24; shift >= 0; shift -= 8)
        {
            // The cast keeps the low eight bits of each shift, so 0x01020304 writes 1, 2, 3, 4.
            writeBuffer[writePosition++] = (byte) (value >> shift);
        }
    }

    public static void writeLong(long value)
    {
        // High half first, matching readLong.
        writeInt((int) (value >> 32));
        writeInt((int) value);
    }

    public static void writeString(String value)
    {
        // The buffer needs 4 + 2 * length free bytes from writePosition.
        writeInt(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            writeBuffer[writePosition++] = (byte) (value.charAt(i) >> 8);
            writeBuffer[writePosition++] = (byte) value.charAt(i);
        }
    }
}
