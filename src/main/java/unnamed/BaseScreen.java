package unnamed;

public class BaseScreen
{
    public GameContext context;
    public boolean started;
    // the line the name entry shows under the name
    public String message = "";

    public BaseScreen(GameContext context)
    {
        this.context = context;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
