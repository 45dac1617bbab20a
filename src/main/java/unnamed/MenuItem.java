package unnamed;

public class MenuItem
{
    // the item's text id, which selectMenuItem acts on
    public int action;
    // the menu level the item leads to, -1 for none
    public int target;
}
