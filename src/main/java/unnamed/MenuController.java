/*
 * Keeps the in-game menu's levels, each a MenuState with its selection, count, title, back level
 * and soft keys, and one MenuItem array that setItems fills for the level about to be used. init
 * must run first, then setMenu and setItems for a level before it is moved through, selected from
 * or drawn. Moving wraps the level's selection; canSelect and canGoBack tell whether the selected
 * item or the back key leads to another level. draw does nothing until open, paints level 3 as a
 * box over the race and the others over the whole screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The in-game menu: levels of items, each item with its text id and the level it leads to, a title,
 * a level to go back to and the labels of the soft keys.
 */
public class MenuController
{
    public static int padding = 8;
    public static int boxHeight;
    public static int boxY;
    /**
     * Indexed by setSelectionColor; an index outside 0 to 4 throws.
     */
    static final int[] COLORS = {0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFCC00};

    Game game;
    public MenuState[] menuStates;
    public MenuItem[] items;
    int selectionColor;
    int scroll;
    int itemSpacing;
    boolean opened;

    public MenuController(Game game)
    {
        this.game = game;
    }

    public void init(int levelCount, int itemCount)
    {
        // One MenuState per level, so level numbers run from 0 to levelCount - 1.
        menuStates = new MenuState[levelCount];
        for (int i = 0; i < levelCount; i++)
        {
            menuStates[i] = new MenuState();
        }
        // All levels share these items, so itemCount must cover the largest count given to
        // setItems.
        items = new MenuItem[itemCount];
        for (int i = 0; i < itemCount; i++)
        {
            items[i] = new MenuItem();
        }
    }

    public void setSelectionColor(int colorIndex)
    {
        selectionColor = COLORS[colorIndex];
    }

    public void setScroll(int firstItem)
    {
        scroll = firstItem;
    }

    public void setItemSpacing(int spacing)
    {
        itemSpacing = spacing;
    }

    // titleIcon and defaultItem are -1 in every menu of the game, which has neither
    public void setMenu(int level, int[] itemIds, int[] itemTargets, int title, int titleIcon, int count, int defaultItem, int backTarget, int leftKey, int rightKey)
    {
        // itemIds, titleIcon and defaultItem are not kept, and the selection is left as it was;
        // the text ids come later through setItems.
        MenuState state = menuStates[level];
        state.title = title;
        state.targets = itemTargets;
        state.count = count;
        state.backTarget = backTarget;
        state.leftKey = leftKey;
        state.rightKey = rightKey;
    }

    public void setItems(int level, int[] itemIds, int count)
    {
        for (int i = 0; i < count; i++)
        {
            items[i].action = itemIds[i];
            // Targets come from the array setMenu stored for this level, so setMenu must run first
            // and that array must hold at least count entries.
            items[i].target = menuStates[level].targets[i];
        }
    }

    public void open()
    {
        opened = true;
    }

    public void close()
    {
        opened = false;
    }

    public void moveUp(int level)
    {
        MenuState state = menuStates[level];
        // An empty level keeps its selection, which also avoids a modulo by zero.
        if (state.count > 0)
        {
            // Adding count - 1 wraps from the first item to the last.
            state.selected = (state.selected + state.count - 1) % state.count;
        }
    }

    public void moveDown(int level)
    {
        MenuState state = menuStates[level];
        if (state.count > 0)
        {
            state.selected = (state.selected + 1) % state.count;
        }
    }

    public boolean canGoBack(int level)
    {
        return menuStates[level].backTarget >= 0;
    }

    public int getBackTarget(int level)
    {
        return menuStates[level].backTarget;
    }

    public boolean canSelect(int level)
    {
        // The count is checked first, so an empty level never reads an item.
        return menuStates[level].count > 0 && getSelectTarget(level) >= 0;
    }

    public int getSelectTarget(int level)
    {
        // Reads the shared items, so it holds only while they were last filled for this level.
        return items[menuStates[level].selected].target;
    }

    public void draw(Graphics g, int level)
    {
        if (!opened)
        {
            return;
        }
        MenuState state = menuStates[level];
        GameContext context = GameContext.instance;
        TextFont text = context.textRenderer;
        text.setGlyphs(context.menuFont);
        if (level == 3)
        {
            // the question box over the race
            int boxWidth = Game.screenWidth - (padding << 1);
            g.setColor(0);
            g.fillRect(padding, boxY, boxWidth, boxHeight);
            g.setColor(selectionColor);
            GameCanvas.drawFrame(g, padding, boxY, boxWidth, boxHeight);
            int textHeight = context.textBox.getLineCount() * context.textBox.getLineHeight();
            // The text is centred vertically in the box: a box 60 high with three lines of 12
            // starts the text (60 - 36) / 2 = 12 below boxY.
            context.textBox.draw(g, padding << 1, boxY + (boxHeight - textHeight >> 1), Graphics.TOP | Graphics.HCENTER);
        }
        else
        {
            g.setColor(1515804);
            g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
            Game.drawBackground(g);
            int y = Game.headerImage.getHeight() + padding;
            // A negative title means none; the title font is swapped in for it and the menu font
            // put back.
            if (state.title >= 0)
            {
                text.setGlyphs(GameContext.titleFont);
                text.drawString(g, context.strings.get(state.title), Game.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
                y += text.getHeight() + padding;
                text.setGlyphs(context.menuFont);
            }
            if (level == 2)
            {
                // Level 2 shows the scrolling text under the title, before the items.
                context.scrollText.draw(g, y, true);
            }
            int lineHeight = Game.lineHeight + itemSpacing;
            // Centres the items from scroll on, but never above the title: height 320, four items
            // of 20 and no scroll give at least (320 - 80) / 2 = 120.
            y = Math.max(y, Game.screenHeight - (state.count - scroll) * lineHeight >> 1);
            // Items before scroll are not drawn.
            for (int i = scroll; i < state.count; i++)
            {
                if (i == state.selected)
                {
                    g.setColor(selectionColor);
                    GameCanvas.drawFrame(g, padding, y - 2, Game.screenWidth - (padding << 1), Game.lineHeight + 3);
                }
                text.drawString(g, context.strings.get(items[i].action), Game.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
                y += lineHeight;
            }
        }
        // Each key label is a text id, or -1 to leave that key blank.
        game.drawSoftKeys(state.leftKey, state.rightKey, g, false);
    }
}
