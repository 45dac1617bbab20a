package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ResourcesTest
{
    @Test
    public void aFontIsLoadedMeasuredAndDrawn() throws Exception
    {
        Phone.stopped();
        TextFont font = new TextFont();
        font.setGlyphs(ResourceLoader.getFont(6145));
        assertEquals(12, font.getHeight());
        // Every glyph here advances 7 pixels, so "Hello" is 5 * 7 = 35.
        assertEquals(5 * 7, font.stringWidth("Hello"));
        // a character the font lacks takes the font's default advance
        assertEquals(7, font.charWidth('\u00e9'));

        Image image = Image.createImage(40, 20);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 40, 20);
        font.drawString(g, "A B", 20, 0, Graphics.TOP | Graphics.HCENTER);
        int[] row = new int[40];
        // This reads the 40 pixels of row y 5, with a scan length of 40.
        image.getRGB(row, 0, 40, 0, 5, 40, 1);
        // "A B" is 21 wide, centred on 20: 'A' from x 10, the space, 'B' from 24
        assertEquals(0xFFFFFF, row[12] & 0xFFFFFF);
        // x 19 lies in the space, which covers 17 to 23, so it stays black.
        assertEquals(0, row[19] & 0xFFFFFF);
        assertEquals(0xFFFFFF, row[25] & 0xFFFFFF);

        // the height of the characters from an offset into a longer text
        char[] text = "A B".toCharArray();
        // Offset 2 with length 1 selects 'B' alone.
        assertEquals(font.textHeight("B"), font.charsHeight(text, 2, 1));
        assertTrue(font.textHeight("B") > 0);
    }

    @Test
    public void textsAreReadByIdAndWrappedToAWidth() throws Exception
    {
        GameContext context = Phone.stopped();
        assertEquals("Select Car", context.strings.get(0));
        assertEquals("Yes", context.strings.get(12));

        TextFont font = new TextFont();
        font.setGlyphs(context.menuFont);
        TextBox box = new TextBox();
        // 7 pixels a character: "Continue this" fits in 100, "race?" goes on the next line
        box.wrap(font, context.strings.get(54), 100);
        assertEquals(2, box.getLineCount());
        assertEquals(12, box.getLineHeight());
    }
}
