package unnamed;

// one level of the MenuController: its selection and what setMenu gave it
public class MenuState
{
    public int selected;
    public int title;
    public int count;
    public int backTarget;
    public int leftKey;
    public int rightKey;
    public int[] targets;

    public void reset()
    {
        selected = 0;
    }
}
