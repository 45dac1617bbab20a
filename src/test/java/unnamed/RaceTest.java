package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class RaceTest
{
    @Test
    public void allTenLevelsCanBeDrivenToTheirResults() throws Exception
    {
        GameWorld world = Phone.world();
        assertEquals(21, Game.state);
        Phone.startRace(world);
        int tries = 0;
        while (Game.levelNumber <= 10 && tries < 40)
        {
            int level = Game.levelNumber;
            int frames = Phone.drive(world);
            System.out.println("level " + level + " state " + Game.state + " frames " + frames + " position " + world.position + " fuel " + world.fuel + " total " + Game.totalScore);
            assertTrue(Game.state == 18 || Game.state == 19);
            Phone.press(world, 27);
            assertEquals(22, Game.state);
            Phone.press(world, 27);
            tries++;
            if (Game.state == 7)
            {
                break;
            }
            while (!world.running)
            {
                world.paint(Phone.graphics);
            }
        }
        assertEquals(7, Game.state);
    }
}
