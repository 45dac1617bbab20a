package unnamed;

public class GameState
{
    // what the main menu scene shows: 0 its list, 6 the high-score table, 7 the online table
    public static int menuStep;
}
