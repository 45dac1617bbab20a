/*
 * One score-table row of name, score and level, which reset empties.
 */
package unnamed;

public class ScoreEntry
{
    public String name = "";
    public long score;
    public int level;

    public void reset()
    {
        name = "";
        score = 0;
        level = 0;
    }
}
