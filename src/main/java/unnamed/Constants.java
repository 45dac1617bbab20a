/*
 * Shared tuning values kept as public static ints that are not final, so any class reads them
 * directly and code can reassign them at run time. Fields without an initializer hold 0 until
 * assigned. Several groups are laid out to fit together in the sprite sheets, as the source
 * coordinates below show.
 */
package unnamed;

/**
 * The race's numbers, for a 240 x 320 screen. Sizes and source rectangles agree with the images
 * under /res/ and the tile values with the level maps.
 */
public class Constants
{
    // the track: four columns of tiles (scenery, two of road, scenery), 313 rows
    public static int tileWidth = 40;
    public static int tileHeight = 40;
    public static int screenOffsetX = 40;
    public static int visibleColumns = 3;
    /**
     * 313 rows of 40-px tiles make 12520 px of track from top to bottom.
     */
    public static int mapRows = 313;
    public static int edgeWidth = 8;
    public static int tileLeftGap = 3;
    /**
     * Each right-side value is its left counterpart plus 3: gap 3/6, barrier 4/7, wall 5/8.
     */
    public static int tileLeftBarrier = 4;
    public static int tileLeftWall = 5;
    public static int tileRightGap = 6;
    public static int tileRightBarrier = 7;
    public static int tileRightWall = 8;
    /**
     * This field, finishLineStart, nitroBoost and the countdown and light positions have no
     * initializer and read 0 until assigned.
     */
    public static int trackLength;
    public static int finishLineStart;

    // racers: three opponents and the player
    public static int enemyCount = 3;
    public static int racerCount = 4;
    public static int playerId = 3;
    public static int laneCount = 4;
    public static int playerWidth = 14;
    public static int playerHeight = 24;
    public static int playerSrcX = 0;
    public static int playerSrcY = 0;
    public static int enemyWidth = 14;
    public static int enemyHeight = 24;
    public static int enemySrcX = 0;
    public static int enemySrcY = 0;

    // speeds, in pixels a frame
    public static int ticksPerSecond = 20;
    public static int minSpeed = 0;
    public static int maxSpeed = 14;
    public static int cruiseSpeed = 14;
    public static int maxEnemySpeed = 14;
    public static int baseEnemySpeed = 8;
    public static int speedVariance = 3;
    public static int catchUpDistance = 600;
    public static int sideStep = 4;
    public static int nitroBoost;

    // keys held, as bits of thrustCommand and brakeCommand
    public static int keyForward = 1;
    public static int keyBack = 2;
    public static int keyLeft = 1;
    public static int keyRight = 2;

    // contacts between cars
    public static int noHit = 0;
    public static int hitFromLeft = 1;
    public static int hitFromRight = 2;
    public static int shakeDuration = 10;
    public static int shakeStep = 1;

    // fuel and nitro
    public static int maxFuel = 100;
    public static int fuelDrain = 4;
    public static int maxNitro = 5;
    public static int fuelWidth = 12;
    public static int fuelHeight = 12;
    public static int fuelSrcX = 0;
    /**
     * In source row y 24, just under the 24-px-tall car frames, the fuel icon takes x 0-11 and the
     * nitro icon x 12-23.
     */
    public static int fuelSrcY = 24;
    public static int nitroWidth = 12;
    public static int nitroHeight = 12;
    public static int nitroSrcX = 12;
    public static int nitroSrcY = 24;

    // hazards on the track
    public static int hazardCount = 3;
    public static int activeHazards = 3;
    public static int spikeCount = 5;
    public static int sawCount = 5;
    public static int obstacleCount = 5;

    // the HUD
    public static int fuelBarX = 44;
    public static int fuelBarY = 20;
    /**
     * The cells continue that row, with the fuel cell at x 24-31 and the nitro cell at 32-39, so
     * no source rectangle overlaps another.
     */
    public static int fuelCellSrcX = 24;
    public static int fuelCellSrcY = 24;
    public static int fuelCellWidth = 8;
    public static int fuelCellHeight = 8;
    public static int nitroBarX = 92;
    public static int nitroBarY = 20;
    public static int nitroCellSrcX = 32;
    public static int nitroCellSrcY = 24;
    public static int nitroCellWidth = 8;
    public static int nitroCellHeight = 8;
    public static int speedBarWidth = 40;
    public static int speedBarMax = 14;
    public static int timeTextY = 4;
    public static int positionTextX = 160;
    public static int positionTextY = 4;
    public static int speedTextX = 150;
    public static int speedTextY = 20;

    // the countdown panel and its lights
    public static int countdownWidth = 80;
    public static int countdownHeight = 32;
    public static int countdownSrcX = 0;
    public static int countdownSrcY = 0;
    public static int countdownX;
    public static int countdownY;
    public static int lightsX;
    public static int lightsY;
    public static int lightSize = 16;
    public static int lightGap = 8;
    public static int redLightSrcX = 0;
    /**
     * Red takes x 0-15 and green x 16-31 in row y 32, right under the 32-px countdown panel at (0,
     * 0).
     */
    public static int redLightSrcY = 32;
    public static int redLightWidth = 16;
    public static int greenLightSrcX = 16;
    public static int greenLightSrcY = 32;
    public static int greenLightWidth = 16;

    // car selection: previews, colour swatches and stat bars
    public static int carPreviewStep = 80;
    public static int carPreviewHeight = 80;
    public static int swatchSize = 16;
    public static int swatchHeight = 16;
    public static int swatchSpacing = 24;
    public static int swatchSrcY = 320;
    public static int statCellSize = 8;
    public static int statBarHeight = 8;
    /**
     * Empty and full stat cells are 8x8 sources stacked at x 48, the empty one at y 0-7 and the
     * full one at y 8-15.
     */
    public static int statEmptySrcX = 48;
    public static int statEmptySrcY = 0;
    public static int statFullSrcX = 48;
    public static int statFullSrcY = 8;
    /**
     * Each car's three stats sum to 12: 3+4+5, 5+3+4, 4+5+3 and 6+2+4.
     */
    public static int car0Stat1 = 3;
    public static int car0Stat2 = 4;
    public static int car0Stat3 = 5;
    public static int car1Stat1 = 5;
    public static int car1Stat2 = 3;
    public static int car1Stat3 = 4;
    public static int car2Stat1 = 4;
    public static int car2Stat2 = 5;
    public static int car2Stat3 = 3;
    public static int car3Stat1 = 6;
    public static int car3Stat2 = 2;
    public static int car3Stat3 = 4;
}
