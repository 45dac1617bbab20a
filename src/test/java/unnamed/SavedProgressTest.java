/*
 * Checks what survives a restart. restart builds a new Game on the same context and MIDlet, and
 * that Game reads the saved progress. activate then either offers the saved game (state 15) or
 * starts a new one (state 21). Tests save by finishing races or through Game.scoreManager, then
 * restart and inspect static Game fields, or read the private scoreBoard by reflection.
 * Phone.start creates the emulator only once, so all tests share one GameContext and what it has
 * stored.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class SavedProgressTest
{
    // what a new start of the game reads from the record store
    static Game restart(GameContext context)
    {
        return new Game(context, main.GameMIDlet.getInstance());
    }

    // the race goes on with an empty tank until the results screen
    static void runOutOfFuel(GameWorld world)
    {
        // With an empty tank, up to 500 frames are painted until the race leaves state 4. It must
        // end in 19, the loss result.
        world.fuel = 0;
        for (int i = 0; i < 500 && Game.state == 4; i++)
        {
            world.paint(Phone.graphics);
        }
        assertEquals(19, Game.state);
    }

    @Test
    public void aWonLevelIsOfferedAndContinuedAfterARestart() throws Exception
    {
        GameWorld world = Phone.world();
        // Two presses of key 5 at car selection move the choice from car 0 to car 2, which is the
        // car the restart must bring back.
        Phone.press(world, 5);
        Phone.press(world, 5);
        Phone.startRace(world);
        // Races until a win advances the level past 1, for at most 20 races.
        for (int races = 0; races < 20 && Game.levelNumber == 1; races++)
        {
            Phone.drive(world);
            Phone.press(world, 27);
            Phone.press(world, 27);
        }
        long total = Game.totalScore;

        restart(world.context);
        // The score and car are cleared so that the checks below can only pass if these values
        // come from the saved game.
        Game.totalScore = 0;
        Game.selectedCar = 0;
        world.activate(false);
        assertEquals(15, Game.state);
        // In state 15, key 29 continues the saved game: level 2, car 2 and the earlier total, with
        // the level loading.
        Phone.press(world, 29);
        assertEquals(2, Game.levelNumber);
        assertEquals(2, Game.selectedCar);
        assertEquals(total, Game.totalScore);
        assertTrue(Game.loading);
    }

    @Test
    public void aNewGameAfterARestartStartsFromNoScore() throws Exception
    {
        GameWorld world = Phone.world();
        // Saves a score of 100 at level 1 before the restart. The new game must still start at 0
        // and stay at 0 after a lost race.
        Game.currentLevel = 1;
        Game.totalScore = 100;
        Game.scoreManager.saveScores();
        restart(world.context);
        // the race scene of a new start has not loaded a race yet
        world.introShown = false;
        world.activate(false);
        Phone.startRace(world);
        assertEquals(0, Game.totalScore);
        runOutOfFuel(world);
        assertEquals(0, Game.totalScore);
    }

    @Test
    public void noStartsAgainFromLevelOne() throws Exception
    {
        GameWorld world = Phone.world();
        Game.levelNumber = 4;
        Game.scoreManager.saveGame();
        restart(world.context);
        world.activate(false);
        assertEquals(15, Game.state);
        // In state 15, key 27 refuses the offer and starts at level 1. The second restart then
        // goes straight to state 21, so the saved game was discarded.
        Phone.press(world, 27);
        assertEquals(21, Game.state);
        assertEquals(1, Game.levelNumber);
        restart(world.context);
        world.activate(false);
        assertEquals(21, Game.state);
    }

    @Test
    public void theScoreOfALostGameIsInTheTableAfterARestart() throws Exception
    {
        GameWorld world = Phone.world();
        Phone.startRace(world);
        runOutOfFuel(world);
        // The score is set before the result screen is left with 27 and then 29, which ends at
        // menu step 6. After the restart, the top of table 0 holds 1234 under "Player 1".
        Game.totalScore = 1234;
        Phone.press(world, 27);
        Phone.press(world, 29);
        assertEquals(6, GameState.menuStep);

        restart(world.context);
        Field board = ScoreScreen.class.getDeclaredField("scoreBoard");
        board.setAccessible(true);
        ScoreEntry best = ((ScoreEntry[][]) board.get(Game.scoreManager))[0][0];
        assertEquals(1234, best.score);
        assertEquals("Player 1", best.name);
    }

    @Test
    public void theTableKeepsTheHighestScoresInOrder() throws Exception
    {
        GameContext context = Phone.start();
        // Writes 512 bytes to record 1 before the new ScoreScreen starts session 0.
        context.saveRecord(1, new byte[512]);
        ScoreScreen scores = new ScoreScreen(context, restart(context));
        scores.startSession(0);
        for (int i = 1; i <= ScoreScreen.maxScores + 1; i++)
        {
            // Records 100, 200, and so on up to (maxScores + 1) * 100, lowest first, so the table
            // fills before higher scores arrive.
            scores.recordScore("", i * 100, 0);
        }
        Field board = ScoreScreen.class.getDeclaredField("scoreBoard");
        board.setAccessible(true);
        ScoreEntry[] table = ((ScoreEntry[][]) board.get(scores))[0];
        // full, the table drops the lowest score for a higher one
        for (int i = 0; i < table.length; i++)
        {
            // For a table of L entries, entry 0 must hold (L + 1) * 100 and the last entry 200.
            // The first score, 100, is not kept.
            assertEquals((table.length + 1 - i) * 100, table[i].score);
        }
    }
}
