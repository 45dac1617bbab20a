/*
 * Drives the race scene through whole levels and tests single rules of the race: track edges, car
 * collisions, pickups and the ranking that decides the result. The full run uses Phone.drive to
 * steer each race until Game.state leaves 4, then presses 27 twice through the result screens. The
 * rule tests use race(), which starts a race and parks the enemies; they then set fields directly
 * and call the scene's methods. State is shared through static fields such as Game.state,
 * GameWorld.distance and GameWorld.nitroCount, so each test begins with Phone.world.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class RaceTest
{
    @Test
    public void allTenLevelsCanBeDrivenToTheirResults() throws Exception
    {
        GameWorld world = Phone.world();
        // A new game starts in state 21, which Phone.startRace leaves by pressing 27 at car
        // selection.
        assertEquals(21, Game.state);
        Phone.startRace(world);
        // A lost level is raced again, so the loop is capped at 40 races rather than 10.
        for (int races = 0; Game.state == 4 && races < 40; races++)
        {
            Phone.drive(world);
            // These are the two outcomes. The ranking test below shows that 18 follows second
            // place and 19 follows third, so 18 is a win and 19 a loss.
            assertTrue(Game.state == 18 || Game.state == 19);
            Phone.press(world, 27);
            assertEquals(22, Game.state);
            // the next level after a win, the same one again after a loss
            Phone.press(world, 27);
            // Waits up to 500 frames for the loading and countdown of the next race to end.
            for (int i = 0; i < 500 && Game.state == 4 && !world.running; i++)
            {
                world.paint(Phone.graphics);
            }
        }
        // after the tenth level: name entry for the online table
        assertEquals(7, Game.state);
        assertTrue(Game.totalScore > 0);
    }

    static GameWorld race() throws Exception
    {
        GameWorld world = Phone.world();
        Phone.startRace(world);
        // The three enemies are moved to y -500, far from the player, so that each rule test sees
        // only the effect it sets up.
        world.enemies[0].y = world.enemies[1].y = world.enemies[2].y = -500;
        return world;
    }

    @Test
    public void barriersPushTheCarBackAndEdgeHolesStopIt() throws Exception
    {
        GameWorld world = race();
        Actor player = world.player;
        // Picks a tile row two rows before the car's row. Column 1 of the grid holds the track's
        // left edge.
        int row = player.worldY / Constants.tileHeight - 2;
        world.tileGrid[row][1] = (short) Constants.tileLeftBarrier;
        // Places the car 10 units into that row, at x 44, left of the barrier. clampToTrack then
        // pushes it to tileWidth + edgeWidth, and the car stays active.
        player.worldY = row * Constants.tileHeight + 10;
        player.speed = 0;
        player.x = 44;
        world.clampToTrack(player, Constants.playerId);
        assertEquals(Constants.tileWidth + Constants.edgeWidth, player.x);
        assertTrue(player.active);

        // driving into a row whose left edge is a hole
        world.tileGrid[row][1] = (short) Constants.tileLeftGap;
        // This time the car is 5 units into the next row, whose edge is now a gap. The car is
        // stopped and deactivated, and it loses one fuelDrain: 50 becomes 50 - fuelDrain. Its
        // worldY snaps back to the start of that row.
        player.worldY = (row + 1) * Constants.tileHeight + 5;
        player.speed = 10;
        player.x = 44;
        world.fuel = 50;
        world.clampToTrack(player, Constants.playerId);
        assertFalse(player.active);
        assertEquals(0, player.speed);
        assertEquals(50 - Constants.fuelDrain, world.fuel);
        assertEquals((row + 1) * Constants.tileHeight, player.worldY);
    }

    @Test
    public void runningIntoACarSlowsTheCarBehindAndACarAlongsidePushesItAside() throws Exception
    {
        GameWorld world = race();
        GameRecord enemy = world.enemies[0];
        Actor player = world.player;
        // The enemy is 25 units ahead in y at the same x. After checkEnemyHits the player behind
        // drops from 12 to 3, the enemy gains from 8 to 9, and noHit is still returned.
        enemy.x = 60;
        enemy.y = 100;
        enemy.speed = 8;
        player.x = 60;
        player.y = 125;
        player.speed = 12;
        assertEquals(Constants.noHit, world.checkEnemyHits(player, Constants.playerId));
        assertEquals(3, player.speed);
        assertEquals(9, enemy.speed);

        // At the enemy's y and 10 units to its right, handlePlayerCollisions moves the player
        // sideStep + 1 further right and cuts its speed from 10 to 8.
        player.x = 70;
        player.y = 100;
        player.speed = 10;
        world.handlePlayerCollisions();
        assertEquals(70 + Constants.sideStep + 1, player.x);
        assertEquals(8, player.speed);
    }

    @Test
    public void fuelCansAndNitroBottlesAreCollectedOnce() throws Exception
    {
        GameWorld world = race();
        Actor can = world.fuelActors[0];
        Actor bottle = world.nitroActors[0];
        // Both pickups are placed 5 units ahead of the player at the same x. Collection happens
        // inside the draw methods.
        can.x = bottle.x = world.player.x;
        can.worldY = bottle.worldY = world.player.worldY - 5;
        world.fuel = 50;
        GameWorld.nitroCount = Constants.maxNitro - 1;
        world.drawFuelPickups(Phone.graphics);
        world.drawNitroPickups(Phone.graphics);
        // A second draw of each must not collect again. Fuel therefore rises once, by two
        // fuelDrain (50 becomes 50 + 2 * fuelDrain), and nitro goes from maxNitro - 1 to maxNitro.
        world.drawFuelPickups(Phone.graphics);
        world.drawNitroPickups(Phone.graphics);
        assertEquals(50 + 2 * Constants.fuelDrain, world.fuel);
        assertEquals(Constants.maxNitro, GameWorld.nitroCount);
        assertFalse(can.active);
        assertFalse(bottle.active);

        // A further bottle taken while nitro is already at maxNitro leaves the count there.
        world.nitroActors[1].active = true;
        world.nitroActors[1].x = world.player.x;
        world.nitroActors[1].worldY = world.player.worldY - 5;
        world.drawNitroPickups(Phone.graphics);
        assertEquals(Constants.maxNitro, GameWorld.nitroCount);
    }

    @Test
    public void racersAreRankedByDistanceAndOnlyTheFirstTwoWin() throws Exception
    {
        GameWorld world = race();
        // Two enemies, at 6000 and 5500, are ahead of the player's 5000, and one is behind at
        // 4000, so sortRanks puts the player third.
        GameWorld.distance = 5000;
        world.enemyDistances[0] = 6000;
        world.enemyDistances[1] = 4000;
        world.enemyDistances[2] = 5500;
        world.sortRanks();
        assertEquals(3, world.getPlayerPosition());

        world.position = 3;
        // A stopped car at trackLength ends the race on the next paint. Position 3 gives state 19
        // (a loss), and position 2, with the state reset to 4, gives 18 (a win).
        GameWorld.distance = Constants.trackLength;
        world.running = false;
        world.player.speed = 0;
        world.paint(Phone.graphics);
        assertEquals(19, Game.state);

        Game.state = 4;
        world.position = 2;
        world.paint(Phone.graphics);
        assertEquals(18, Game.state);
    }
}
