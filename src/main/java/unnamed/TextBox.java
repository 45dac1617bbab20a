package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped into lines of a given width. As the message box it is drawn whole; as the scrolling
 * text it shows a number of lines from the first one scrolled to.
 */
public class TextBox
{
    private TextFont font;
    private Vector lines = new Vector();
    private int width;
    private int first;
    private int visible;

    public void wrap(TextFont font, String text, int width)
    {
        this.font = font;
        this.width = width;
        lines.removeAllElements();
        int start = 0;
        while (start < text.length())
        {
            int end = start;
            int lastSpace = -1;
            while (end < text.length() && font.stringWidthRange(text, start, end - start + 1) <= width)
            {
                if (text.charAt(end) == ' ')
                {
                    lastSpace = end;
                }
                end++;
            }
            if (end < text.length() && lastSpace > start)
            {
                end = lastSpace;
            }
            else if (end == start)
            {
                end++;
            }
            lines.addElement(text.substring(start, end));
            start = end < text.length() && text.charAt(end) == ' ' ? end + 1 : end;
        }
    }

    public int getLineCount()
    {
        return lines.size();
    }

    public int getWidth()
    {
        return width;
    }

    public int getLineHeight()
    {
        return font.getHeight();
    }

    // draws the lines from the first one scrolled to in a box whose top left corner is (x, y);
    // with Graphics.HCENTER in the anchor each line is centred in the box
    public void draw(Graphics g, int x, int y, int anchor)
    {
        int last = visible > 0 ? Math.min(lines.size(), first + visible) : lines.size();
        int lineX = (anchor & Graphics.HCENTER) != 0 ? x + (width >> 1) : x;
        for (int i = first; i < last; i++)
        {
            font.drawString(g, (String) lines.elementAt(i), lineX, y + (i - first) * getLineHeight(), anchor);
        }
    }

    public void setText(String text, int visibleLines, boolean keepScroll)
    {
        wrap(GameContext.instance.textRenderer, text, Game.screenWidth - (MenuController.padding << 1));
        visible = visibleLines;
        if (!keepScroll)
        {
            first = 0;
        }
    }

    public void scroll(boolean up)
    {
        if (up && first > 0)
        {
            first--;
        }
        else if (!up && first + visible < lines.size())
        {
            first++;
        }
    }

    public void draw(Graphics g, int y, boolean centred)
    {
        draw(g, MenuController.padding, y, centred ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT);
    }
}
