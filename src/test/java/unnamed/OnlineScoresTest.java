/*
 * Checks the online score table end to end. The first test starts a local score server on port
 * 8642, plays the last level until Game.state is 7, types a name on the number keys, sends it and
 * expects it as the only entry, then fetches the same table from the main menu. The second points
 * a ScoreHolder at that port with no server and expects a status that begins "No online scores"
 * and an empty table.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import server.ScoreServer;

public class OnlineScoresTest
{
    static void waitForAnswer() throws Exception
    {
        // Polls up to 100 times 50 ms while the status is empty or still begins with Connecting.
        for (int i = 0; i < 100 && (ScoreHolder.status.equals("") || ScoreHolder.status.startsWith("Connecting")); i++)
        {
            Thread.sleep(50);
        }
    }

    @Test
    public void aNameTypedAfterTheLastLevelIsInTheOnlineTable() throws Exception
    {
        // the stand-in at the address racing.jad gives
        ScoreServer server = new ScoreServer(8642);
        server.start();
        try
        {
            GameWorld world = Phone.world();
            Game.levelNumber = 10;
            Phone.startRace(world);
            // At most 20 rounds, so a level that never ends fails instead of hanging.
            for (int races = 0; races < 20 && Game.state != 7; races++)
            {
                Phone.drive(world);
                Phone.press(world, 27);
                Phone.press(world, 27);
            }
            long total = Game.totalScore;
            // "BE N": 2 twice, 3 twice, 0, 6 twice
            int[] keys = {18, 18, 19, 19, 16, 22, 22};
            for (int i = 0; i < keys.length; i++)
            {
                world.keyPressed(keys[i]);
            }
            world.paint(Phone.graphics);
            assertEquals("BE N", Game.scoreManager.playerName);
            // Cleared so waitForAnswer waits for the answer to this submission and not an earlier
            // status.
            ScoreHolder.status = "";
            // Key 3 is the '#' key in toGameKey.
            world.keyPressed(3);
            waitForAnswer();
            assertEquals("YES", ScoreHolder.status);
            assertEquals(7, GameState.menuStep);
            ScoreHolder online = world.game.scoreHolder;
            assertEquals(1, online.scoreCount);
            assertEquals("BE N", online.scores[0].name);
            assertEquals(total, online.scores[0].score);

            // the main menu fetches the same table
            GameContext.instance.paint(Phone.graphics);
            ScoreHolder.status = "";
            // Cleared so a count of 1 afterwards can come only from the menu's fetch.
            online.scoreCount = 0;
            MainMenu menu = new MainMenu();
            Game.menuCursor = 2;
            GameState.menuStep = 0;
            menu.keyPressed(27);
            waitForAnswer();
            assertEquals("BE N", online.scores[0].name);
            assertEquals(1, online.scoreCount);
            menu.paint(Phone.graphics);
        }
        finally
        {
            // In finally, so the port is freed even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void withoutTheServerTheTableSaysWhy() throws Exception
    {
        GameContext context = Phone.start();
        ScoreHolder online = new ScoreHolder(null);
        online.baseUrl = "http://localhost:8642/scores";
        // run is called on this thread, so the status is set when it returns.
        online.run();
        assertTrue(ScoreHolder.status, ScoreHolder.status.startsWith("No online scores"));
        assertEquals(0, online.scoreCount);
    }
}
