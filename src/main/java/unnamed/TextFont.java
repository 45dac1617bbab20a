/*
 * Measures and draws text, either with bitmap glyphs held as an ImageFrame array sorted by
 * character code, or with the MIDP system font when no glyphs are set. Glyph frames double as
 * metric storage. Entry 0's baseline holds the line height, entry 1's the baseline position and
 * entry 2's the advance for characters without a glyph. Entry 3's marks unconverted data and entry
 * 6's is a kerning switch. Width, height and draw calls copy strings into one static char buffer,
 * then work on character ranges and look each character up with getGlyph.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextFont
{

    private Font font;
    private ImageFrame glyphs[];
    /**
     * Shared by every TextFont; each string call overwrites it, so its contents hold only until
     * the next call.
     */
    private static char charBuffer[];
    private int scale;
    private CharMap charMap;	
    private boolean colorEnabled;
    private int color;
    private boolean pendingMeasure;

    public TextFont()
    {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        scale = 1;
    }

    public boolean hasGlyphs()
    {
        return glyphs != null;
    }

    public ImageFrame[] getGlyphs()
    {
        return glyphs;
    }

    public void setGlyphs(ImageFrame pImageFrame[])
    {
        glyphs = pImageFrame;
        // A baseline of 255 in entry 3 marks raw data. Resetting it to 0 makes the conversion run
        // once, even though callers set the same glyphs again and again.
        if(glyphs == null ||  pImageFrame[3].baseline != 255)
            return;
        // first load: turn packed offsets into running character codes
        pImageFrame[3].baseline = 0;
        short code = 0;
        for(int i = 0; i < pImageFrame.length; i++)
        {
            ImageFrame frame = pImageFrame[i];
            // Character codes are stored as deltas, split across offsetX (high byte) and offsetY
            // (low byte). Summing them gives each frame's code, so deltas of 32 and then 1 give
            // codes 32 and 33.
            code += ((frame.offsetX << 8) + (frame.offsetY & 0xff));
            // The real drawing offsets were parked in nextX and nextY; nextX then takes the
            // character code that getGlyph searches on.
            frame.offsetX = frame.nextX;
            frame.offsetY = frame.nextY;
            frame.nextX = code;
        }
    }

    public ImageFrame getGlyph(char c)
    {
        ImageFrame pImageFrame = null;
        if(glyphs != null)
        {
            // A character map, when present, is consulted before the search.
            if(charMap != null)
                pImageFrame = (ImageFrame)charMap.get(c);
            if(pImageFrame == null)
            {
                int min = 0;
                int max = glyphs.length - 1;
                // The binary search needs codes in ascending order, which the delta encoding gives
                // when every delta is non-negative; a miss returns null.
                while(min <= max) 
                {
                    int mid = min + max >> 1;
                    char glyphChar = (char)glyphs[mid].nextX;
                    if(glyphChar < c)
                    {
                        min = mid + 1;
                        continue;
                    }
                    if(glyphChar > c)
                    {
                        max = mid - 1;
                        continue;
                    }
                    return glyphs[mid];
                }
            }
        }
        return pImageFrame;
    }

    public int getBaselinePosition()
    {
        int lresult = 0;
        if(glyphs != null)
            lresult = glyphs[1].baseline;
        else
        if(font != null)
            lresult = font.getBaselinePosition();
        return lresult;
    }

    public boolean hasKerning()
    {
        return getKerning() != 0;
    }

    private int getKerning()
    {
        short kerning = 0;
        if(glyphs != null)
            kerning = glyphs[6].baseline;
        return kerning;
    }

    public int getHeight()
    {
        int lresult = 0;
        if(glyphs != null)
            lresult = glyphs[0].baseline;
        else
        if(font != null)
            lresult = font.getHeight();
        return lresult;
    }

    public int charWidth(char c)
    {
        ensureBuffer(1);
        charBuffer[0] = c;
        return charsWidth(charBuffer, 0, 1);
    }

    public int stringWidth(String s)
    {
        return stringWidthRange(s, 0, s.length());
    }

    public int stringWidthRange(String pText, int pOffset, int pLength)
    {
        copyToBuffer(pText, pOffset, pLength);
        return charsWidth(charBuffer, 0, pLength);
    }

    public int charsWidth(char pCharArray[], int pOffset, int pLength)
    {
        int lresult = 0;
        if(glyphs != null)
        {
            int end = pLength + pOffset;
            for(int i = pOffset; i < end; i++)
            {
                ImageFrame frame = getGlyph(pCharArray[i]);
                // Characters without a glyph advance by entry 2's baseline.
                lresult += frame != null ? frame.advance : glyphs[2].baseline;
            }

        } else
        if(pLength != 0 && font != null)
            lresult = font.charsWidth(pCharArray, pOffset, pLength);
        return lresult;
    }

    private int leadingOf(char pCharArray[], int pOffset)
    {
        short leading = 0;
        if(glyphs != null && pOffset < pCharArray.length)
        {
            ImageFrame frame = getGlyph(pCharArray[pOffset]);
            if(frame != null)
                leading = frame.offsetX;
        }
        return leading;
    }

    private int advanceWidth(char pCharArray[], int pOffset, int pLength, int pWidthLeading)
    {
        if(glyphs != null)
        {
            int end = pLength + pOffset;
            int lresultCount = 0;
            int lresult = 0;
            for(int i = pOffset; i < end; i++)
            {
                ImageFrame frame = getGlyph(pCharArray[i]);
                if(frame != null)
                {
                    // Keeps the right edge of the last glyph's ink (pen position plus offsetX plus
                    // width), so trailing advance is not counted.
                    lresult = lresultCount + (frame.offsetX + frame.width);
                    lresultCount += frame.advance;
                    continue;
                }
                lresultCount += glyphs[2].baseline;
            }
            // A negative leading bearing widens the result by its size. Glyphs with advance 6 and
            // width 5, at offsetX -1 and then 0, give 11; with leading -1 the width becomes 12.
            if(pWidthLeading < 0)
                lresult -= pWidthLeading;
            return lresult;

        } else{
            return charsWidth(pCharArray, pOffset, pLength);
        }
    }

    public int textHeight(String pText)
    {
        return textHeightRange(pText, 0, pText.length());
    }

    public int textHeightRange(String pText, int pOffset, int pLength)
    {
        copyToBuffer(pText, pOffset, pLength);
        return charsHeight(charBuffer, 0, pLength);
    }

    public int charsHeight(char pCharArray[], int pOffset, int pLength)
    {
        int lminTop = 0;
        // pendingMeasure makes the next height call measure from the topmost glyph top and is then
        // cleared; otherwise height is measured from 0.
        if(pendingMeasure)
        {
            pendingMeasure = false;
            lminTop = minTop(pCharArray, pOffset, pLength);
        }
        return heightOf(pCharArray, pOffset, pLength, lminTop);
    }

    private int minTop(char pCharArray[], int pOffset, int pLength)
    {
        int lresult = 0;
        if(glyphs != null)
        {
            lresult = 0x7fffffff;
            int end = pOffset + pLength;
            for(int i = pOffset; i < end; i++)
            {
                ImageFrame frame = getGlyph(pCharArray[i]);
                if(frame != null && lresult > frame.offsetY)
                    lresult = frame.offsetY;
            }

            // If no glyph is found the sentinel remains, and it is turned into 0.
            if(lresult == 0x7fffffff)
                lresult = 0;
        }
        return lresult;
    }

    private int heightOf(char pCharArray[], int pOffset, int pLength, int pOffsetY)
    {
        int lresult = 0;
        if(glyphs != null)
        {
            int i = 0;
            for(int j = pOffset; j < pOffset + pLength; j++)
            {
                ImageFrame frame = getGlyph(pCharArray[j]);
                if(frame != null)
                {
                    // Height is the lowest glyph bottom, never below 0, minus the given top.
                    int bottom = frame.offsetY + frame.height;
                    if(i < bottom)
                        i = bottom;
                }
            }

            lresult = i - pOffsetY;
        } else  if(font != null)
            lresult = font.getHeight();
        return lresult;
    }

    public void drawString(Graphics pGraphics, String pText, int pTextX, int pTextY, int pAnchor)
    {
        int i = pText.length();
        copyToBuffer(pText, 0, i);
        drawChars(pGraphics, charBuffer, 0, i, pTextX, pTextY, pAnchor);
    }

    public void drawStringRange(Graphics pGraphics, String pText, int pOffset, int pLength, int pTextX, int pTextY, int pAnchor)
    {
        copyToBuffer(pText, pOffset, pLength);
        drawChars(pGraphics, charBuffer, 0, pLength, pTextX, pTextY, pAnchor);
    }

    public void drawChars(Graphics pGraphics, char pChars[], int pOffset, int pLength, int pTextX, int pTextY, int pAnchor)
    {
        // BASELINE takes precedence over BOTTOM; TOP needs no adjustment.
        if((pAnchor & Graphics.BASELINE) != 0)
            pTextY -= getBaselinePosition();
        else
        if((pAnchor & Graphics.BOTTOM) != 0)
            pTextY -= getHeight();
        if((pAnchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0)
        {
            int leading = leadingOf(pChars, pOffset);
            // HCENTER is 1 and RIGHT is 8, so the shift halves the width for centring (width 40
            // moves x left by 20) and uses the full width for right alignment. With both bits set,
            // centring wins.
            int shift = pAnchor & Graphics.HCENTER;
            int textWidth = hasKerning() ? charsWidth(pChars, pOffset, pLength) : advanceWidth(pChars, pOffset, pLength, leading);
            pTextX -= textWidth >> shift;
        }
        if(glyphs != null)
        {
            int end = pLength + pOffset;
            for(int i = pOffset; i < end; i++)
            {
                ImageFrame frame = getGlyph(pChars[i]);
                if(frame != null)
                {
                    // Glyphs are drawn untransformed at the pen, which then moves by the glyph's
                    // advance.
                    frame.drawFrame(pGraphics, pTextX, pTextY, 0);
                    pTextX += frame.advance;
                } else
                {
                    pTextX += glyphs[2].baseline;
                }
            }

        } else
        if(pLength != 0 && font != null)
        {
            if(pGraphics.getFont() != font)
                pGraphics.setFont(font);
            int previousColor = 0;
            if(colorEnabled)
            {
                // The current colour is masked to 24 bits so it can be compared with color; it is
                // restored after drawing only if it was changed.
                previousColor = pGraphics.getColor() & 0xffffff;
                if(previousColor != color)
                    pGraphics.setColor(color);
            }
            pGraphics.drawChars(pChars, pOffset, pLength, pTextX, pTextY, Graphics.TOP | Graphics.LEFT);
            if(colorEnabled && previousColor != color)
                pGraphics.setColor(previousColor);
        }
    }

    private void ensureBuffer(int pLength)
    {
        // The buffer only grows; a larger one is kept for later calls.
        if(charBuffer == null || charBuffer.length < pLength)
            charBuffer = new char[pLength];
    }

    private void copyToBuffer(String pText, int pOffset, int pLength)
    {
        ensureBuffer(pLength);
        // String.getChars throws when the range runs past the end of the string.
        pText.getChars(pOffset, pOffset + pLength, charBuffer, 0);
    }
}
