/*
 * Runs one race session of a top-down lane racing game: the loading bar, the pause menu, car
 * selection, the race itself and the result screens, switching among them through the shared
 * Game.state code. Each paint call either advances the loading bar or ticks the clock, runs one
 * simulation step in update and then draws the current state, and race drawing also does pickup,
 * hazard, ranking and finish checks, so simulation and drawing are interleaved. Key handlers only
 * set thrust and steer bit flags or change Game.state, and the next update or draw acts on them.
 * Level data flows from readMap into tileGrid, setupWorld derives lanes and the track length from
 * it, and resetRace places racers, hazards and pickups before every attempt.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

/**
 * Most race state is per instance, but menu, menuLevel, levelTimer, tileMap, nitroCount and
 * distance are static, so every instance shares them and they keep their values until resetRace,
 * setMenu or activate rewrite them.
 */
public class GameWorld extends GameScreen {

    /**
     * Shared context taken from GameContext.instance in the constructor; every drawing path uses
     * its fonts, strings, text renderer, text box and scroll text, so it must be set before paint
     * runs.
     */
    GameContext context;
    /**
     * Built by activate(false) and cleared by deactivate(false); handleMenuKey, setMenu and
     * drawState in state 2 dereference it, so it has to exist whenever Game.state is 2.
     */
    public static MenuController menu;
    /**
     * Holds the page setMenu has just left; after a reset with -1 it ends up 0, because menuLevel
     * is zeroed before it is copied.
     */
    int previousMenuLevel;
    Game game;
    /**
     * Index of the menu page on show: setMenu builds page 0 (the pause list), page 2 (scrolling
     * text) and page 3 (a message box), and drawState draws the race behind pages 1 and 3.
     */
    public static int menuLevel;
    public static int levelTimer;
    /**
     * Set the first time the loading counter reaches 10; nothing in this class clears it, so the
     * score manager's timer is reset during the first load of an instance only.
     */
    public boolean introShown;
    /**
     * Cleared when the help screen hands control back to the race.
     */
    public boolean  menuOpen;
    Actor           player;
    /**
     * Race clock in ticks; update advances it only while running and short of the finish, and
     * drawHud and drawResults turn it into minutes and seconds with ticksPerSecond.
     */
    public int      frameCount;
    Bounds          bounds;
    /**
     * One record per computer racer, rebuilt by every resetRace. The array index doubles as the
     * actorid passed to the collision helpers and as the index into enemyDistances, which holds 3
     * entries, so enemyCount must not exceed 3.
     */
    GameRecord[]              enemies             = new GameRecord[Constants.enemyCount];
    Actor           finishLine;
    Actor           startLine;
    /**
     * Fixed capacities for pickups; resetRace creates only the first powerupCount fuel and
     * nitroCountTotal nitro actors, and the draw loops stop at those counts.
     */
    Actor[]         fuelActors          = new Actor[7];
    Actor[]         nitroActors         = new Actor[5];
    /**
     * Frames of the nitro flame, filled by setupWorld and indexed by effectFrame in drawPlayer;
     * setupWorld writes entries 0 to 3, so racerCount must be at least 4.
     */
    SpriteDef[]     spriteDefs          = new SpriteDef[Constants.racerCount];
    /**
     * Per-level hazards: resetRace creates spikes, saws or obstacles depending on the level number
     * and drawTrack draws only the matching kind, so the arrays for the other kinds can still hold
     * null entries.
     */
    Block[]         obstacleBlocks      = new Block[Constants.obstacleCount];
    Block[]         spikeBlocks         = new Block[Constants.spikeCount];
    Block[]         sawBlocks           = new Block[Constants.sawCount];
    /**
     * Road blocks placed on every level; resetRace creates the first activeHazards entries and
     * both the enemy and the player hazard checks loop over that many.
     */
    Block[]         hazardBlocks        = new Block[Constants.hazardCount];
    /**
     * Images are loaded lazily by loadImages according to the current state and level, and dropped
     * again by freeImages or unloadResources; drawing code uses them without null checks, so the
     * matching loadImages call has to come first.
     */
    public Image          hudImage;
    public Image          spriteSheet;
    public Image          spareImage;
    public Image          lineImage;
    public Image          endCardImage;
    public Image          winBanner;
    public Image          hudFrame;
    public Image          dashEffect;
    public Image          pickupImage;
    public Image          panelImage;
    public Image          hazardImage;
    public Image          extraImage;
    public Image          hudBar;
    public Image          spikeImage;
    public Image          selectorImage;
    public Image          sawImage;
    public Image          obstacleImage;
    public Image          groundImage;
    public Image          statsImage;
    public Image          endSprite;
    public Image          titleArt;
    public Image          endAnimImage;
    /**
     * Backgrounds for level pairs: level n and level n + 5 share one image.
     */
    public Image          level1Background;
    public Image          level2Background;
    public Image          level3Background;
    public Image          level4Background;
    public Image          level5Background;
    /**
     * Tileset for the current level, replaced by loadMap and drawn from by drawTiles.
     */
    public static TileMap       tileMap;
    /**
     * Nitro charges held by the player: raised by drawNitroPickups and capped at maxNitro, spent
     * one per dash in handleGameKey, and zeroed by resetRace.
     */
    public static int           nitroCount;
    /**
     * Player progress in pixels since the start; the race is over for the player once it reaches
     * Constants.trackLength, and sortRanks compares it with enemyDistances.
     */
    public static int           distance;
    /**
     * Progress of each computer racer in the same pixel units as distance, advanced by
     * updateDistances and by falls into gaps.
     */
    public int[] enemyDistances      = new int[3];
    /**
     * Racer ids ordered from first to last place; the player appears as Constants.playerId and
     * enemies as 0 to 2. resetRace seeds it and sortRanks reorders it on every drawn race frame.
     */
    public int[] rankOrder           = new int[Constants.racerCount];
    /**
     * One-based place of the player; drawHud stops updating it once distance reaches the track
     * length, so it keeps the finishing place for the result screens.
     */
    public int          position;
    public int          index;
    /**
     * Map header values read by readMap; columns and rows bound the loops that fill tileGrid and
     * tileGridBack.
     */
    public int          columns;
    public int          rows;
    public int          mapSeed;
    /**
     * readMap stores the width in tiles and setupWorld later overwrites it in pixels; worldHeight
     * is rows times tileHeight in both places.
     */
    public int          worldWidth;
    public int          worldHeight;
    /**
     * Foreground tile ids indexed [row][column], one spare column wide; clampToTrack, steerEnemy
     * and drawTiles read it. tileGridBack holds a second layer read from the same map.
     */
    public short[][]          tileGrid;
    public short[][]          tileGridBack;
    /**
     * Width of the whole drivable strip, not of one lane: setupWorld sets it to twice tileWidth
     * minus 4, and laneX splits it into four.
     */
    public int          laneWidth;
    /**
     * Left x of each of the four lanes, increasing from lane 0 to lane 3; laneAt treats
     * consecutive entries as lane boundaries.
     */
    public int[]       laneX               = new int[Constants.laneCount];
    /**
     * Bit set of held throttle keys (Constants.keyForward and keyBack), written by the key
     * handlers and decoded each tick by applyThrust; cleared on falls, on running out of fuel and
     * at the finish.
     */
    public int      thrustCommand;
    /**
     * True from the end of the start countdown until the player finishes or runs out of fuel; race
     * input, hazard checks and the race clock all depend on it.
     */
    public boolean      running;
    /**
     * Frames elapsed in the start countdown; drawRace starts the race when it reaches 40.
     */
    public int      countdownTicks;
    public boolean      leftHeld;
    public boolean      rightHeld;
    /**
     * finishScore is copied to savedScore when a level is won and restored from it when a level is
     * raced again.
     */
    public int      finishTicks;
    public int      finishScore;
    public int      savedScore;
    /**
     * Horizontal and vertical offsets handed to drawTiles. worldOffset is the screen y of map row
     * 0; it starts negative so the map's bottom sits on the screen's bottom, and grows by the
     * player's speed on each race frame.
     */
    public int      scrollOffset;
    public int      worldOffset;
    /**
     * Steering keys are accepted only while this is true; resetRace sets it.
     */
    public boolean      scrollEnabled;
    public byte      thrustTimer;
    /**
     * Bit set of held steer keys (Constants.keyLeft and keyRight), decoded each tick by
     * applySteering.
     */
    public byte      steerCommand;
    /**
     * Number of ticks fuelTimer must exceed before update drains fuel: with the 30 set by
     * resetRace, fuelTimer climbs from 0 to 31, so one drain of Constants.fuelDrain happens every
     * 32 ticks.
     */
    public int      fuelDrainInterval;
    public int      fuelTimer;
    /**
     * Current fuel from 0 to Constants.maxFuel: drained over time and by falls, refilled by
     * pickups, and read by drawRace to stop the race and to size the finish bonus.
     */
    public int      fuel;
    public int      powerupCount;
    /**
     * Ticks into the current nitro dash; updateNitro ends the dash when it reaches three seconds'
     * worth.
     */
    public int      dashTimer;
    public int      nitroCountTotal;
    /**
     * Flame frame: it runs 0, 1, 2 and then alternates 2 and 3 while the dash lasts, and restarts
     * at 0 with the next dash.
     */
    public int      effectFrame;
    public boolean      dashing;
    /**
     * Set when the player hits a spike or obstacle while moving, and cleared by update after 10
     * ticks.
     */
    public boolean      hitFlash;
    public int      hitFlashTimer;
    /**
     * One-shot flag raised by drawRace on entering a result state, so the end and win screens play
     * their sound once and then clear it.
     */
    public boolean      stateChanged        = false;
    /**
     * Loading bar fill, also used directly as the marker's pixel offset along the bar.
     */
    int progressPercent;

    /**
     * Marks settings as initialized, puts the game in car selection (state 21) and zeroes both
     * scores; the menu and the level are built later by activate and the loading sequence.
     */
    public GameWorld() {
        game = (Game) getGame();
        Settings.initialized = true;
        Game.state = 21;
        context = GameContext.instance;
        resetScores();
    }

    /**
     * Clears the running total and the current level's score; used when a new game or a fresh race
     * from car selection starts.
     */
    public static void resetScores() {
        Game.totalScore = 0L;
        Game.levelScore = 0L;
    }

    /**
     * Clears only the current level's score, used when a race is abandoned from the quit prompt.
     */
    public void resetLevelScore() {
        Game.levelScore = 0L;
    }

    /**
     * Two uses keyed by state: state 2 opens the menu, and state 4 loads the HUD, sprite sheet and
     * line images when event is 3. paint passes the loading counter as the event, so those three
     * images arrive on the fourth loading frame; the null checks keep images already loaded.
     */
    public void loadResources(int event, int state) {
        switch (state) {
            case 2:
                menu.open();
                break;
            case 4:
                switch (event) {
                    case 3:
                        if (hudImage == null) {
                            hudImage = ResourceLoader.getImage(20480);
                        }
                        if (spriteSheet == null) {
                            spriteSheet = ResourceLoader.getImage(33792);
                        }
                        if (lineImage == null) {
                            lineImage = ResourceLoader.getImage(26624);
                        }
                        return;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Undoes loadResources for a state: state 2 closes the menu and state 21 drops the car
     * selection images so loadImages reloads them next time; any other state leaves everything in
     * place.
     */
    public void unloadResources(int state) {
        switch (state) {
            case 2:
                menu.close();
                break;
            case 21:
                if (statsImage != null) {
                    statsImage = null;
                }
                if (groundImage != null) {
                    groundImage = null;
                }
                if (selectorImage != null) {
                    selectorImage = null;
                }
                break;
        }
    }

    /**
     * Frame entry point. When not loading it ticks the game clock, runs one simulation step and
     * then draws, so the simulation only advances on frames that are painted.
     */
    public void paint(Graphics graphics) {
        if (!Game.loading) {
            Game.clock.tick();
            update();
            drawState(graphics);
        } else {
            drawLoading(graphics);
            loadResources(Game.loadCounter, 4);
            if (Game.loadCounter == 10 && !introShown) {
                Game.scoreManager.resetTimer();
                introShown = true;
            }
        }
    }

    /**
     * Loading bar advanced by one step per painted frame. When the marker reaches the end it
     * switches to racing, loads the images and only then builds the level, because resetRace reads
     * sizes from lineImage, hazardImage and the level's hazard images.
     */
    public void drawLoading(Graphics graphics) {
        graphics.setColor(1515804);
        graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        // Each counter step adds 5, so counter 7 gives 35. The value is capped at 100 but is used
        // as a pixel offset, not as a fraction of the bar width.
        progressPercent = (100 * Game.loadCounter / 20);
        if (progressPercent >= 100) {
            progressPercent = 100;
        }
        graphics.setColor(16777215);
        int divw = context.progressBarImage.getWidth();
        int divh = context.progressBarImage.getHeight();
        // The bar sits two bar heights above the bottom edge and is centred horizontally.
        int divy = Game.screenHeight - 2 * divh;
        int x = (Game.screenWidth - divw) >> 1;
        graphics.drawImage(context.progressBarImage, x, divy, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(context.progressMarkerImage, x + progressPercent, divy, Graphics.TOP | Graphics.LEFT);
        // Loading ends once the marker has moved across the bar's free width. For a 60 pixel bar
        // and a 10 pixel marker that happens at progressPercent 50, which is loadCounter 10.
        if (progressPercent < context.progressBarImage.getWidth() - context.progressMarkerImage.getWidth()) {
            Game.loadCounter++;
        } else {
            // Order matters: the state must be 4 before loadImages so the race images get loaded,
            // and loadImages must run before loadLevel.
            Game.state = 4;
            Game.loading = false;
            Game.loadCounter = 0;
            loadImages();
            loadLevel();
        }
    }

    /**
     * With reset false this is a fresh start: it builds the menu controller, prepares pause page 0
     * and picks the first state. With reset true it only acts during a race, where it drops held
     * keys and opens the pause menu.
     */
    public void activate(boolean reset) {

        if (!reset) {
            menu = new MenuController(game);
            // Pause page 0 is built now so it is ready as soon as the race is paused.
            menu.init(10, 4);
            setMenu(0, true);

            // A saved game on a level other than 1 leads to the resume prompt (state 15);
            // otherwise play starts at car selection (state 21).
            if (GameCanvas.savedGame != null && Game.levelNumber != 1) {
                Game.state = 15;
            } else {
                Game.state = 21;
            }
            levelTimer = 0;

            Game.loadCounter = 0;
            context.updateSound();
            return;
        }

        // Clearing the thrust and steer flags keeps a held key from acting after the pause, since
        // its release may arrive while the menu is handling keys.
        if (Game.state == 4) {
            if (thrustCommand != 0) {
                // Forward and left are cleared by masking; back and right are removed by
                // subtracting their flag value, which the guards skip when the command is 0 or 1.
                thrustCommand &= ~Constants.keyForward;
            }
            if (thrustCommand != 1 && thrustCommand != 0) {
                thrustCommand -= Constants.keyBack;
            }
            if (steerCommand != 0) {
                steerCommand &= ~Constants.keyLeft;
            }
            if (steerCommand != 1 && steerCommand != 0) {
                steerCommand -= Constants.keyRight;
            }
            menu.open();
            Game.state = 2;
        }
    }

    /**
     * Order matters: clearMap drops the old grids, loadMap reads the new map and sets rows and
     * columns, and setupWorld derives lanes and the track length from them before placing the
     * racers.
     */
    public void loadLevel() {

        clearMap();
        loadMap();
        setupWorld();
    }

    /**
     * Loads, keeping any already loaded, the background for the current level and the images the
     * current state draws; levels 6 to 10 reuse the backgrounds of 1 to 5. Several draw methods
     * call this on every frame, so after the first call it costs only null checks.
     */
    public void loadImages() {

        switch (Game.levelNumber) {
            case 1:
            case 6:
                if (level1Background == null) {
                    level1Background = ResourceLoader.getImage(14337);
                }
                index = 0;
                break;

            case 2:
            case 7:
                if (level2Background == null) {
                    level2Background = ResourceLoader.getImage(15361);
                }
                index = 0;
                break;

            case 3:
            case 8:
                if (level3Background == null) {
                    level3Background = ResourceLoader.getImage(16385);
                }
                index = 0;
                break;

            case 4:
            case 9:
                if (level4Background == null) {
                    level4Background = ResourceLoader.getImage(17409);
                }
                index = 0;
                break;

            case 5:
            case 10:
                if (level5Background == null) {
                    level5Background = ResourceLoader.getImage(18433);
                }
                index = 0;
                break;
        }

        // Car selection needs the stats strip, the ground and the selector sheet that holds the
        // car previews and colour swatches.
        if (Game.state == 21) {
            if (level1Background == null) {
                level1Background = ResourceLoader.getImage(14337);
            }
            if (statsImage == null) {
                statsImage = ResourceLoader.getImage(8192);
            }
            if (groundImage == null) {
                groundImage = ResourceLoader.getImage(8194);
            }
            if (selectorImage == null) {
                selectorImage = ResourceLoader.getImage(8195);
            }
        }

        // Images for the level-complete state 18, read by drawEndScreen and drawWinScreen.
        if (Game.state == 18) {
            if (titleArt == null) {
                titleArt = ResourceLoader.getImage(31744);
            }
            if (endSprite == null) {
                endSprite = ResourceLoader.getImage(32768);
            }
            if (endAnimImage == null) {
                endAnimImage = ResourceLoader.getImage(30720);
            }
            if (endCardImage == null) {
                endCardImage = ResourceLoader.getImage(28672);
            }
            if (groundImage == null) {
                groundImage = ResourceLoader.getImage(8194);
            }
            if (selectorImage == null) {
                selectorImage = ResourceLoader.getImage(8195);
            }
        }

        // State 19 needs the banner plus the shared ground and selector images.
        if (Game.state == 19) {
            if (winBanner == null) {
                winBanner = ResourceLoader.getImage(29696);
            }
            if (groundImage == null) {
                groundImage = ResourceLoader.getImage(8194);
            }
            if (selectorImage == null) {
                selectorImage = ResourceLoader.getImage(8195);
            }
        }

        // Everything a race frame draws; resetRace also reads the sizes of hazardImage,
        // spikeImage, sawImage, obstacleImage and lineImage, so this branch must run with state 4
        // before resetRace.
        if (Game.state == 4) {
            System.out.println("Devppppp in loading ingame images");
            if (hudImage == null) {
                hudImage = ResourceLoader.getImage(20480);
            }
            if (spriteSheet == null) {
                spriteSheet = ResourceLoader.getImage(33792);
            }
            if (hudFrame == null) {
                hudFrame = ResourceLoader.getImage(19456);
            }
            if (hudBar == null) {
                hudBar = ResourceLoader.getImage(19457);
            }
            if (spikeImage == null) {
                spikeImage = ResourceLoader.getImage(24576);
            }
            if (sawImage == null) {
                sawImage = ResourceLoader.getImage(22528);
            }
            if (obstacleImage == null) {
                obstacleImage = ResourceLoader.getImage(46082);
            }
            if (dashEffect == null) {
                dashEffect = ResourceLoader.getImage(25600);
            }
            if (panelImage == null) {
                panelImage = ResourceLoader.getImage(27648);
            }
            if (hazardImage == null) {
                hazardImage = ResourceLoader.getImage(23552);
            }
            if (lineImage == null) {
                lineImage = ResourceLoader.getImage(26624);
            }
        }

        // The title font is static on GameContext and is loaded once for all screens.
        if (GameContext.titleFont == null) {
            GameContext.titleFont = ResourceLoader.getFont(6144);
        }
    }

    /**
     * Drops both tile layers so readMap can allocate grids sized for the new level.
     */
    public void clearMap()
    {
        if (tileGrid != null) {
            tileGrid = null;
        }
        if (tileGridBack != null) {
            tileGridBack = null;
        }
    }

    /**
     * A non-resume deactivation discards the menu controller; activate(false) builds a new one.
     */
    public void deactivate(boolean resume) {

        if (!resume) {
            if (menu != null) {
                menu = null;
            }
        }
    }

    /**
     * Switches the menu to page to and rebuilds its items. Passing -1 returns to page 0 with the
     * selection reset. When resetSelection is false the page keeps its cursor, which
     * selectMenuItem relies on when it rebuilds the same page after a sound toggle.
     */
    public void setMenu(int to, boolean resetSelection) {

        // The menu font is selected first so the text measurements below use it.
        context.textRenderer.setGlyphs(context.menuFont);
        if (to == -1) {
            previousMenuLevel = 0;
            to = 0;
            menuLevel = 0;
            resetSelection = true;
        }

        // Records the page being left before switching.
        previousMenuLevel = menuLevel;
        menuLevel = to;

        menu.setSelectionColor(4);
        menu.setScroll(0);
        if (resetSelection) {
            menu.menuStates[to].reset();
        }
        menu.setItemSpacing(5);
        switch (to) {

            // Pause page with four entries. The second entry's id is Game.soundOptionId, which
            // selectMenuItem flips between 19 and 20, so rebuilding the page shows the new sound
            // label.
            case 0: {
                int[] items = new int[]{30, Game.soundOptionId, 25, 31};
                int[] itemIndexes = new int[]{-1, 0, 2, 3};
                int itemCount = items.length;
                menu.setMenu(0, items, itemIndexes, -1, -1, itemCount, -1, -1, 9, -1);
                menu.setItems(0, items, itemCount);
            }
            break;

            case 2: {
                // Number of lines the scrolling text may show: the usable height divided by a line
                // pitch of 1.25 line heights, less 3. With a 208 pixel screen and 16 pixel lines,
                // 188 / 20 = 9, minus 3 gives 6.
                int suby = (Game.screenHeight - 20) / (Game.lineHeight + (Game.lineHeight >> 2)) - 3;
                String inportString = context.strings.get(35);
                context.scrollText.setText(inportString, suby, false);
                menu.setMenu(2, null, null, 25, -1, 0, -1, 0, -1, 10);
            }
            break;

            case 3: {
                context.textBox.wrap(context.textRenderer, context.strings.get(54), Game.screenWidth - (MenuController.padding << 2));
                context.textRenderer.setGlyphs(context.menuFont);
                // Shifts bind looser than arithmetic, so this is (text height × line count) × 2:
                // each wrapped line gets twice its height. Three 10 pixel lines give 60, plus
                // twice the padding.
                MenuController.boxHeight = context.textRenderer.textHeight("A") * context.textBox.getLineCount() << 1;
                MenuController.boxHeight += MenuController.padding << 1;

                // Parsed as (screenHeight - boxHeight) >> 1, which centres the box vertically.
                MenuController.boxY = Game.screenHeight - MenuController.boxHeight >> 1;
                menu.setMenu(to, null, null, -1, -1, 0, -1, 0, 11, 12);
            }
            break;

        }
    }

    /**
     * Keys are ignored while the loading bar runs; the pause menu (state 2) has its own handler
     * and every other state goes to handleGameKey.
     */
    public void keyPressed(int eventType) {

        if (Game.loading) {
            return;
        }
        switch (Game.state) {

            case 2:
                handleMenuKey(eventType);
                break;
            default:
                handleGameKey(eventType);
                break;
        }
    }

    /**
     * Handles keys outside the pause menu. Name entry (state 7) is handled on its own. Otherwise
     * two switches run for the same event: the first applies race and car selection input, the
     * second performs screen transitions, so one key can do both, as event 21 does in a race.
     */
    public void handleGameKey(int eventType) {
        if (Game.state == 7) {
            switch (eventType) {
                // Event 29 leaves name entry without submitting and queues the menu scene.
                case 29:
                    GameState.menuStep = 0;
                    Game.menuCursor = 0;
                    sceneManager.queueSwitch(1, true);
                    break;

                default:
                    // map number keys to their character codes for name entry
                    if (eventType == 16) eventType = 48;
                    // Events 16 to 25 become the characters '0' to '9', so event 18 is the key
                    // typed as '2', 20 as '4', 21 as '5', 22 as '6' and 24 as '8'; the race code
                    // below pairs those events with events 1, 2, 5 and 6.
                    if (eventType == 17) eventType = 49;
                    if (eventType == 18) eventType = 50;
                    if (eventType == 19) eventType = 51;
                    if (eventType == 20) eventType = 52;
                    if (eventType == 21) eventType = 53;
                    if (eventType == 22) eventType = 54;
                    if (eventType == 23) eventType = 55;
                    if (eventType == 24) eventType = 56;
                    if (eventType == 25) eventType = 57;
                    // Event 3 is typed as '#' (character 35) and also marks the entry as confirmed
                    // for the score manager.
                    if (eventType == 3) {
                        eventType = 35;
                        Game.scoreManager.confirmEntry = true;
                    }
                    Game.scoreManager.keyTyped(eventType);
                    break;
            }
        } else {
            switch (Game.state) {
                case 4:
                    switch (eventType) {
                        // Race input counts only while running and while the car is active, so it
                        // is ignored during the 10 ticks of a respawn after a fall.
                        case 1:
                        case 18:
                            if (running && player.active) {
                                // forward key pressed
                                thrustCommand |= Constants.keyForward;
                            }
                            break;
                        // Steering also needs scrollEnabled; leftHeld and rightHeld record that a
                        // steer key was pressed in a race.
                        case 2:
                        case 20:
                            if (running && scrollEnabled && player.active) {
                                // left key pressed
                                steerCommand |= Constants.keyLeft;
                                leftHeld = true;
                            }
                            break;
                        case 5:
                        case 22:
                            if (running && scrollEnabled && player.active) {
                                // right key pressed
                                steerCommand |= Constants.keyRight;
                                rightHeld = true;
                            }
                            break;
                        case 6:
                        case 24:
                            if (running && player.active) {
                                // back key pressed
                                thrustCommand |= Constants.keyBack;
                            }
                            break;
                        // Nitro dash: needs a moving, active car, no dash already running and a
                        // stored charge. Speed jumps by 4 at once; updateNitro ends the dash after
                        // three seconds of ticks and then bleeds the extra speed back by one per
                        // tick down to cruiseSpeed.
                        case 21:
                            if (player.active && running && player.speed != 0 && !dashing && nitroCount > 0) {
                                nitroCount--;
                                dashing = true;
                                effectFrame = 0;
                                Constants.nitroBoost = 4;
                                player.speed = player.speed + 4;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // The car choice wraps around the four cars: left from car 0 selects car 3 and
                // right from car 3 selects car 0.
                case 21:
                    switch (eventType) {
                        case 2:
                        case 20:
                            Game.selectedCar--;
                            if (Game.selectedCar < 0) {
                                Game.selectedCar = 3;
                            }
                            break;
                        case 5:
                        case 22:
                            Game.selectedCar++;
                            if (Game.selectedCar > 3) {
                                Game.selectedCar = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Second pass: the same event now drives screen changes.
            switch (eventType) {
                case 1:
                case 18:
                    // The help screen (state 3) scrolls its text with the up and down events.
                    if (Game.state == 3) {
                        context.scrollText.scroll(true);
                    }
                    break;
                case 6:
                case 24:
                    if (Game.state == 3) {
                        context.scrollText.scroll(false);
                    }
                    break;
                case 8:
                case 21:
                case 27:
                    switch (Game.state) {
                        // Any of the three events closes help and resumes the race.
                        case 3:
                            Game.state = 4;
                            menuOpen = false;
                            break;
                        case 4:
                            // open menu
                            if (eventType == 27) {
                                // Only event 27 pauses, since event 21 was already used for nitro
                                // above and event 8 does nothing in a race; loadResources with
                                // state 2 opens the menu.
                                setMenu(0, true);
                                Game.state = 2;
                                loadResources(0, Game.state);
                            }
                            break;
                        // Resume prompt: only event 27 can reach the body, and it declines the
                        // saved game by resetting to level 1 and car 0, saving that and going to
                        // car selection. Events 21 and 8 return unchanged; the back event handled
                        // further down accepts the save.
                        case 15:
                            if (eventType != 21 && eventType != 8) {
                                Game.advancing = false;
                                Game.levelNumber = 1;
                                Game.selectedCar = 0;
                                Game.scoreManager.saveGame();
                                Game.state = 21;
                                resetScores();
                                break;
                            }
                            return;
                        case 16:
                            // Closes the dialog and moves on to name entry.
                            Game.dialogOpen = false;
                            Game.state = 7;
                            break;
                        // Quit prompt: none of these events changes it; only the back event
                        // handled below leaves state 17.
                        case 17:
                            if (eventType != 21 && eventType != 8) {
                                break;
                            }
                            return;
                        // Both result states lead to the results table (state 22); leaving state
                        // 19 also opens a score session with the running total.
                        case 18:
                            Game.state = 22;
                            break;
                        case 19:
                            Game.scoreManager.startSession(Game.totalScore);
                            Game.state = 22;
                            break;
                        case 20:
                            // A positive total is submitted with an empty name before resources
                            // are released.
                            if (Game.totalScore > 0L) {
                                Game.scoreManager.startSession(Game.totalScore);
                                Game.scoreManager.recordScore("", Game.totalScore, 0);
                            }
                            unloadResources(Game.state);
                            break;
                        // Confirms the car: zeroes the scores and enters the race through the
                        // loading bar, because paint runs drawLoading while Game.loading is true
                        // and that ends by loading the images and the level.
                        case 21:
                            resetScores();
                            Game.state = 4;
                            Game.loading = true;
                            unloadResources(21);
                            break;
                        case 22:
                            // The player qualified if the race has stopped, the line is crossed
                            // and the place is first or second. The next level is unlocked; after
                            // level 10 the score goes to name entry and play restarts at level 1.
                            if ((!(running) && (distance >= Constants.trackLength) && (position <= 2))) {
                                Game.unlockedLevel = Game.levelNumber;
                                Game.unlockedLevel++;
                                if (Game.levelNumber == 10) {
                                    Game.scoreManager.startSession(Game.totalScore);
                                    Game.state = 7;
                                    Game.levelNumber = 1;
                                } else {
                                    // Next level: images are freed and reloaded for the new level
                                    // while the state is 4, the map is reread and the race reset.
                                    // setupWorld is not run here, so bounds, laneX, spriteDefs and
                                    // trackLength keep their earlier values.
                                    Game.levelNumber++;
                                    Game.scoreManager.saveGame();
                                    Game.advancing = true;
                                    Game.state = 4;
                                    freeImages();
                                    loadImages();
                                    clearMap();
                                    loadMap();
                                    resetRace();
                                }
                            } else {
                                // Not qualified: the same level is raced again, with finishScore
                                // restored from the value saved at the last win.
                                finishScore = savedScore;
                                Game.state = 4;
                                resetRace();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 29:
                    switch (Game.state) {
                        // Accepts the saved game and enters the race through the loading bar.
                        case 15:
                            Game.scoreManager.restoreGame();
                            Game.state = 4;
                            Game.loading = true;
                            break;
                        case 17:
                            // Confirms quitting: the current level's score is dropped, the menu
                            // cursor reset and the menu scene queued.
                            GameState.menuStep = 0;
                            Game.menuCursor = 0;
                            resetLevelScore();
                            unloadResources(4);
                            sceneManager.queueSwitch(1, true);
                            break;
                        case 21:
                            // Back from car selection to the menu scene, dropping the car
                            // selection images.
                            sceneManager.queueSwitch(1, true);
                            Game.menuMode = 1;
                            unloadResources(21);
                            break;
                        case 22:
                            // After a qualifying result the back event is ignored, and drawState
                            // shows a single soft key then; otherwise the total is recorded with
                            // an empty name and the score table (state 8) is shown.
                            if ((!(running) && (distance >= Constants.trackLength) && (position <= 2))) {
                                break;
                            }
                            Game.scoreManager.recordScore("", Game.totalScore, 0);
                            Game.state = 8;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Pause menu keys. On page 2 the up and down events scroll the text instead of moving the
     * cursor; events 21 and 27 select and event 29 goes back.
     */
    public void handleMenuKey(int eventType) {

        switch (eventType) {

            case 1:
            case 18:
                if (menuLevel == 2) {
                    context.scrollText.scroll(true);
                } else {
                    menu.moveUp(menuLevel);
                }
                break;

            case 6:
            case 24:
                if (menuLevel == 2) {
                    context.scrollText.scroll(false);
                } else {
                    menu.moveDown(menuLevel);
                }
                break;

            case 21:
            case 27:
                selectMenuItem(eventType);
                break;

            case 29:
                goBack();
                break;
        }
    }

    /**
     * Moves to the page the menu controller names as the parent, keeping that page's cursor.
     */
    void goBack() {

        if (menu.canGoBack(menuLevel)) {
            setMenu(menu.getBackTarget(menuLevel), false);
        }
    }

    /**
     * Applies the selected pause menu entry, then lets the menu controller move to the entry's
     * target page unless the entry already took care of navigation.
     */
    public void selectMenuItem(int eventType) {

        boolean handledByeventType = false;
        switch (menuLevel) {

            case 0: {
                // Entries with action -1 or -2 do nothing of their own here; the generic
                // navigation at the end still runs for them.
                if (menu.items[menu.menuStates[menuLevel].selected].action == -1 || menu.items[menu.menuStates[menuLevel].selected].action == -2) {
                } else {
                    switch (menu.items[menu.menuStates[menuLevel].selected].action) {
                        // Turns sound on, swaps the item id so the entry shows the other label
                        // next time, and plays sound 3 once sound is enabled.
                        case 20: {
                            Game.soundOptionId = 19;
                            GameContext.soundEnabled = true;
                            context.updateSound();
                        }

                        context.playSound((byte) 3);
                        break;

                        // Turns sound off and swaps the item id back; no sound is played.
                        case 19: {
                            Game.soundOptionId = 20;
                            GameContext.soundEnabled = false;
                            context.updateSound();
                        }

                        break;
                        // Resume: resets the game clock, closes the menu and returns to racing.
                        // The flag skips the navigation below, which would otherwise rebuild a
                        // page of the closed menu.
                        case 30: {
                            handledByeventType = true;
                            Game.clock.reset();
                            menu.close();
                            Game.state = 4;
                        }
                        break;

                        default:
                            break;
                    }
                }
            }
            break;
            case 3: {
                // Message page: events 8 and 21 do nothing; event 27 leaves for the menu scene.
                if (eventType == 8 || eventType == 21) {
                    return;
                }
                GameState.menuStep = 0;
                Game.menuCursor = 0;
                sceneManager.queueSwitch(1, true);
                Game.menuMode = 1;
            }
            break;
            default:
                break;
        }
        // Generic navigation. When the target is the current page, levelChanged stays false, so
        // setMenu rebuilds that page with its cursor kept, which refreshes a toggled sound label.
        if (!handledByeventType && menu.canSelect(menuLevel)) {
            int target = menu.getSelectTarget(menuLevel);
            boolean  levelChanged = false;
            if (target != menuLevel) {
                levelChanged = true;
            }
            setMenu(target, levelChanged);
        }
    }

    /**
     * Only race input has release handling: it removes the released key's flag from thrustCommand
     * or steerCommand so applyThrust and applySteering stop acting on it.
     */
    public void keyReleased(int eventType) {

        switch (Game.state) {

            case 4:
                switch (eventType) {

                    case 1:
                    case 18:
                        if (thrustCommand != 0) {
                            thrustCommand &= ~Constants.keyForward;
                        }
                        break;
                    case 2:
                    case 20:
                        if (steerCommand != 0) {
                            steerCommand &= ~Constants.keyLeft;
                        }
                        break;

                    case 5:
                    case 22:
                        // Right and back are subtracted rather than masked, and the guard skips a
                        // command of 0 or 1.
                        if (steerCommand != 1 && steerCommand != 0) {
                            steerCommand -= Constants.keyRight;
                        }
                        break;
                    case 6:
                    case 24:
                        if (thrustCommand != 1 && thrustCommand != 0) {
                            thrustCommand -= Constants.keyBack;
                        }
                        break;

                }
                break;

            default:
                break;

        }
    }

    /**
     * Drops the HUD, effect and first background images before a level change; loadImages must run
     * before the next race frame, since drawHud and the race drawing use hudImage, hudFrame and
     * hudBar without null checks.
     */
    public void freeImages() {

        endCardImage = null;
        winBanner = null;
        hudImage = null;
        spareImage = null;
        hudFrame = null;
        hudBar = null;
        lineImage = null;
        dashEffect = null;
        pickupImage = null;
        panelImage = null;
        level1Background = null;
        extraImage = null;
        hazardImage = null;

    }

    /**
     * Help screen: the title centred at the top, the scrolling text below it, then a full-screen
     * clip is restored before the soft key labels are drawn.
     */
    public void drawHelp(Graphics g) {

        g.setColor(1515804);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        int y = 8;
        String helpstring = context.strings.get(25);
        context.textRenderer.setGlyphs(context.titleFont);
        context.textRenderer.drawString(g, helpstring, Game.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
        context.scrollText.draw(g, y + 10 + Game.topMargin, true);
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        game.drawSoftKeys(68, -1, g, false);
    }

    /**
     * Draws the current state. Some branches also change state, because drawRace ends races and
     * switches to the result states.
     */
    void drawState(Graphics graphics) {

        switch (Game.state) {

            case 1:
                drawRace(graphics);
                break;
            case 2:
                // Pages 1 and 3 are overlays, so the race is drawn behind them.
                if (menuLevel == 1 || menuLevel == 3) {
                    drawRace(graphics);
                }

                menu.draw(graphics, menuLevel);
                break;

            case 3:
                drawHelp(graphics);
                break;

            case 4:
                // Race frame plus one soft key hint. The clip is half the hint image wide, and
                // both branches place the image so that its right half shows: at the bottom left
                // by default, at the bottom right when GameMIDlet.motoKeys is set.
                int x=2;
                int y=2;
                int clipWidth = Game.softKeyImage.getWidth() >> 1;
                drawRace(graphics);
                if (!GameMIDlet.motoKeys) {
                    graphics.setClip(x, Game.screenHeight - Game.softKeyImage.getHeight() - y, clipWidth, Game.softKeyImage.getHeight());
                    graphics.drawImage(Game.softKeyImage, -(Game.softKeyImage.getWidth() >> 1) + x, Game.screenHeight - y, Graphics.BOTTOM | Graphics.LEFT);

                } else {
                    graphics.setClip(Game.screenWidth - clipWidth - x, Game.screenHeight - Game.softKeyImage.getHeight() - y, clipWidth, Game.softKeyImage.getHeight());
                    graphics.drawImage(Game.softKeyImage, Game.screenWidth - x, Game.screenHeight - y, Graphics.BOTTOM | Graphics.RIGHT);
                }
                break;

            case 7:
                // name entry for the online table
                graphics.setColor(1515804);
                graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                // The prompt is wrapped and drawn in the upper quarter, the typed name with an
                // underscore cursor at mid screen, and the score manager's message two lines
                // below.
                context.textRenderer.setGlyphs(context.menuFont);
                context.textBox.wrap(context.textRenderer, context.strings.get(14), Game.screenWidth - (MenuController.padding << 1));
                context.textBox.draw(graphics, MenuController.padding, Game.screenHeight >> 2, Graphics.TOP | Graphics.HCENTER);
                context.textRenderer.drawString(graphics, Game.scoreManager.playerName + "_", Game.screenWidth >> 1, Game.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                context.textRenderer.drawString(graphics, Game.scoreManager.message, Game.screenWidth >> 1, (Game.screenHeight >> 1) + (Game.lineHeight << 1), Graphics.TOP | Graphics.HCENTER);
                game.drawSoftKeys(-1, 16, graphics, false);
                break;
            case 8:
                graphics.setColor(1515804);
                graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                Game.scoreManager.drawScores(graphics, Game.state);
                break;

            case 15:
                // Resume prompt over the common background.
                int backgroundColor = 2434341;
                graphics.setColor(backgroundColor);
                graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                Game.drawBackground(graphics);
                drawMessage(graphics, context.strings.get(21));
                break;
            case 17:
                // Quit prompt drawn over the frozen race.
                drawRace(graphics);
                drawMessage(graphics, context.strings.get(69));
                break;
            case 18:
                // Level-complete state: on the last level the win screen variant is drawn instead
                // of the end screen.
                unloadResources(4);
                if (Game.levelNumber == 10) {
                    drawWinScreen(graphics);
                } else {
                    drawEndScreen(graphics);
                }
                game.drawSoftKeys(48, -1, graphics, false);
                break;
            case 19:
                drawWinScreen(graphics);
                game.drawSoftKeys(48, -1, graphics, false);
                break;
            case 20:
                backgroundColor = 1515804;
                graphics.setColor(backgroundColor);
                graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                String totalwintext = "GAME WIN";
                int totalwin = context.textRenderer.stringWidth(totalwintext);
                // Literal text centred horizontally; the subtraction happens before the shift.
                context.textRenderer.drawString(graphics, totalwintext, Game.screenWidth - totalwin >> 1, Game.screenHeight >> 1, Graphics.TOP | Graphics.LEFT);
                game.drawSoftKeys(48, -1, graphics, false);
                break;
            case 21:
                drawCarSelect(graphics);
                game.drawSoftKeys(9, 10, graphics, false);
                break;

            case 22:
                drawResults(graphics);
                // A qualifying result offers a single soft key, matching handleGameKey, which
                // ignores the back event in that case.
                if ((!(running) && (distance >= Constants.trackLength) && (position <= 2))) {
                    game.drawSoftKeys(48, -1, graphics, false);
                    break;
                }
                game.drawSoftKeys(57, 44, graphics, false);
                break;
        }
    }

    /**
     * Results panel. The block is 11 text heights tall (2 × 5 + 1) and centred vertically; with 10
     * pixel text on a 208 pixel screen it starts at y 49. Rows: title, a blank line, level score,
     * place, time, a divider and the running total, with values right-aligned at the panel's inner
     * right edge.
     */
    public void drawResults(Graphics graphics) {

        graphics.setColor(1515804);
        graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        Game.drawBackground(graphics);

        context.textRenderer.setGlyphs(context.menuFont);
        int padding = 5;
        int margin = 30;
        int screenh = (context.textRenderer.textHeight("A") * padding << 1) + context.textRenderer.textHeight("A");
        int topY = Game.screenHeight - screenh >> 1;
        int lineH = context.textRenderer.textHeight("A") + (context.textRenderer.textHeight("A") >> 2);
        // The panel is 30 pixels narrower than the screen, so it starts 15 pixels in, and text is
        // indented a further 5.
        int screenw = Game.screenWidth - margin;
        int leftX = Game.screenWidth - screenw >> 1;
        int textX = leftX + padding;
        int textY = topY + padding;
        int contentW = screenw - (padding << 1);
        String youwin = context.strings.get(59);
        int youwidth = context.textRenderer.stringWidth(youwin);
        context.textRenderer.drawString(graphics, youwin, Game.screenWidth - youwidth >> 1, textY, Graphics.TOP | Graphics.LEFT);
        int resultTextYave = textY + (lineH << 1);
        String scoreString = context.strings.get(52);
        context.textRenderer.drawString(graphics, scoreString, textX, resultTextYave, Graphics.TOP | Graphics.LEFT);
        String scoreValue = Long.toString(Game.levelScore);
        context.textRenderer.drawString(graphics, scoreValue, textX + contentW, resultTextYave, Graphics.TOP | Graphics.RIGHT);
        resultTextYave += lineH;
        scoreString = context.strings.get(78);
        context.textRenderer.drawString(graphics, scoreString, textX, resultTextYave, Graphics.TOP | Graphics.LEFT);
        scoreValue = Integer.toString(position);
        context.textRenderer.drawString(graphics, scoreValue, textX + contentW, resultTextYave, Graphics.TOP | Graphics.RIGHT);
        resultTextYave += lineH;
        scoreString = context.strings.get(43);
        context.textRenderer.drawString(graphics, scoreString, textX, resultTextYave, Graphics.TOP | Graphics.LEFT);
        // Ticks become m:ss with a literal leading zero: 95 seconds shows as 01:35, and ten
        // minutes or more would show three minute digits.
        int timeSec = (frameCount / Constants.ticksPerSecond) % 60;
        int timeMin = (frameCount / Constants.ticksPerSecond) / 60;
        int timeSecT = timeSec / 10;
        int timeSecO = timeSec % 10;
        scoreValue = "0" + Integer.toString(timeMin) + ":" + Integer.toString(timeSecT) + Integer.toString(timeSecO);
        context.textRenderer.drawString(graphics, scoreValue, textX + contentW, resultTextYave, Graphics.TOP | Graphics.RIGHT);
        // The total row sits two text heights below the time row, with the divider drawn half a
        // text height above it.
        resultTextYave += (context.textRenderer.textHeight("A") + context.textRenderer.textHeight("A"));
        GameCanvas.drawLine(graphics, (textX - padding) + 4, resultTextYave - (context.textRenderer.textHeight("A") >> 1), Game.screenWidth - (margin >> 1) - 4, resultTextYave - (context.textRenderer.textHeight("A") >> 1));
        scoreString = context.strings.get(74);
        context.textRenderer.drawString(graphics, scoreString, textX, resultTextYave, Graphics.TOP | Graphics.LEFT);
        scoreValue = Long.toString(Game.totalScore);
        context.textRenderer.drawString(graphics, scoreValue, textX + contentW, resultTextYave, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Level-complete screen. It plays sound 4 once per entry to the state, loads its images on the
     * first frame, and draws ground, header, title art and footer before the two text lines so the
     * text ends up on top.
     */
    public void drawEndScreen(Graphics graphics) {

        if (stateChanged) {
            context.playSound((byte) 4);
            stateChanged = false;
        }
        loadImages();
        int backgroundColor = 1973790;
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);

        graphics.drawImage(groundImage, 0, Game.screenHeight - groundImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(Game.headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(titleArt, 0, Game.screenHeight, Graphics.BOTTOM | Graphics.LEFT);

        graphics.drawImage(Game.footerImage, 0, Game.screenHeight - Game.footerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        context.textRenderer.setGlyphs(context.titleFont);
        // Header text starts at x 0 and is centred vertically within the header image.
        context.textRenderer.drawString(graphics, context.strings.get(1), 0, (Game.headerImage.getHeight() - context.textRenderer.textHeight("A")) / 2, Graphics.TOP | Graphics.LEFT);
        context.textRenderer.setGlyphs(context.menuFont);
        context.textRenderer.drawString(graphics, context.strings.get(2), Game.screenWidth / 2, Game.screenHeight / 4, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Screen for state 19 and for state 18 on level 10: header, footer, the chosen car and the
     * ground, then an overlay that depends on the state. stateChanged lets each overlay's sound
     * play once.
     */
    public void drawWinScreen(Graphics graphics) {

        loadImages();
        int backgroundColor = 1515804;
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);

        graphics.setColor(1515804);
        graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        graphics.drawImage(Game.headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(Game.footerImage, 0, Game.screenHeight - Game.footerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        // Centres the car preview in the space between header and ground; the shift applies to the
        // whole difference.
        int screenY = Game.screenHeight - groundImage.getHeight() - Game.headerImage.getHeight() >> 1;
        // The selector sheet stacks the four car previews vertically: car n starts at n ×
        // carPreviewStep and is carPreviewHeight tall.
        switch (Game.selectedCar) {
            case 0:
                Game.renderer.drawRegion(graphics, selectorImage, Game.screenWidth - selectorImage.getWidth() >> 1, screenY, 0, 0, selectorImage.getWidth(), Constants.carPreviewHeight, 0, 1);
                break;
            case 1:
                Game.renderer.drawRegion(graphics, selectorImage, Game.screenWidth - selectorImage.getWidth() >> 1, screenY, 0, (Constants.carPreviewStep), selectorImage.getWidth(), Constants.carPreviewHeight, 0, 1);
                break;
            case 2:
                Game.renderer.drawRegion(graphics, selectorImage, Game.screenWidth - selectorImage.getWidth() >> 1, screenY, 0, (Constants.carPreviewStep) << 1, selectorImage.getWidth(), Constants.carPreviewHeight, 0, 1);
                break;
            case 3:
                Game.renderer.drawRegion(graphics, selectorImage, Game.screenWidth - selectorImage.getWidth() >> 1, screenY, 0, (Constants.carPreviewStep) * 3, selectorImage.getWidth(), Constants.carPreviewHeight, 0, 1);
                break;
        }
        // On screens 128 pixels tall or less the ground goes just under the header, a fifth of the
        // selector height down, instead of at the bottom.
        if (Game.screenHeight <= 128)
        {
            graphics.drawImage(groundImage, 0, Game.headerImage.getHeight() + selectorImage.getHeight() / 5, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(groundImage, 0, Game.screenHeight - groundImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        // drawRace enters state 19 when fuel runs out before the line or the player finishes third
        // or lower; the banner sits just below mid screen.
        if (Game.state == 19) {
            if (stateChanged) {
                context.playSound((byte) 1);
                stateChanged = false;
            }

            int winX = Game.screenWidth - winBanner.getWidth() >> 1;
            int bannerY = (Game.screenHeight >> 1) + (Game.footerImage.getHeight() >> 1);
            graphics.drawImage(Game.footerImage, 0, Game.screenHeight - Game.footerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(winBanner, winX, bannerY, Graphics.TOP | Graphics.LEFT);
        } else if (Game.state == 18 && Game.levelNumber == 10) {
            // Last level won: the end card is drawn at the right edge, 3 pixels into the ground
            // area, with the other end images anchored to the bottom corners.
            if (stateChanged) {
                context.playSound((byte) 2);
                stateChanged = false;
            }

            int cardX = Game.screenWidth - endCardImage.getWidth();
            int cardY = Game.screenHeight - groundImage.getHeight();
            cardY += 3;
            graphics.drawImage(endCardImage, cardX, cardY, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(endSprite, 0, Game.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(Game.footerImage, 0, Game.screenHeight - Game.footerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(endAnimImage, Game.screenWidth - endAnimImage.getWidth(), Game.screenHeight - Game.footerImage.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Centred message box with soft keys. It uses the same box size rule as pause page 3 and
     * starts the text a quarter of the free height below the box top: three 10 pixel lines with
     * padding 4 give a 68 pixel box, 38 pixels free and a 9 pixel offset. The text is wrapped with
     * the glyph set active on entry.
     */
    public void drawMessage(Graphics graphics, String text) {

        context.textBox.wrap(context.textRenderer, text, Game.screenWidth - (MenuController.padding << 1));
        context.textRenderer.setGlyphs(context.menuFont);
        MenuController.boxHeight = context.textRenderer.textHeight("A") * context.textBox.getLineCount() << 1;
        MenuController.boxHeight += MenuController.padding << 1;
        MenuController.boxY = Game.screenHeight - MenuController.boxHeight >> 1;
        int textSpace = MenuController.boxHeight - (context.textRenderer.textHeight("A") * context.textBox.getLineCount());
        context.textBox.draw(graphics, MenuController.padding, MenuController.boxY + (textSpace >> 2), Graphics.TOP | Graphics.HCENTER);
        game.drawSoftKeys(11, 12, graphics, false);
    }

    /**
     * Car selection screen: header and title, the chosen car's preview, the ground, a frame around
     * the chosen colour swatch, three stat bars on screens taller than 128 pixels, the four
     * swatches and the footer. The swatch frame is drawn both before and after the ground image so
     * the ground cannot cover it.
     */
    public void drawCarSelect(Graphics g) {
        loadImages();
        int topStat = 0;
        int midStat = 0;
        int bottomStat = 0;
        // Stat bars are anchored half a ground height above the bottom; the swatches sit
        // statCellSize below the ground's top edge.
        int markerY = Game.screenHeight - (groundImage.getHeight() >> 1);
        int textY = Game.screenHeight - groundImage.getHeight() + Constants.statCellSize;
        // On screens 145 pixels tall or less the swatch row moves just below the header, a quarter
        // of the selector height down.
        if (Game.screenHeight <= 145)
        {
            textY = Game.headerImage.getHeight() + selectorImage.getHeight() / 4;
        }
        int menuX = Game.screenWidth - (selectorImage.getWidth()) >> 1;
        int backgroundColor = 1515804;
        g.setColor(backgroundColor);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        g.drawImage(Game.headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        context.textRenderer.setGlyphs(context.titleFont);
        context.textRenderer.drawString(g, context.strings.get(0), 5, 5, Graphics.TOP | Graphics.LEFT);
        int screenY = (Game.screenHeight - groundImage.getHeight() - (Game.headerImage.getHeight())) >> 1;
        g.setColor(0xFFFFFF);
        switch (Game.selectedCar) {
            case 0:
                // The frame for swatch n starts one pixel left of and above the swatch at menuX
                // plus n swatch spacings and 10 pixels below textY, matching where the swatches
                // are drawn at the end.
                GameCanvas.drawFrame(g, menuX - 1, textY - 1 + 10, (Constants.swatchSize) + 1, (Constants.swatchSize) + 1);
                Game.renderer.drawRegion(g, selectorImage, Game.screenWidth - selectorImage.getWidth() >> 1, screenY, 0, 0, selectorImage.getWidth(), Constants.carPreviewHeight, 0, 1);
                break;

            case 1:
                GameCanvas.drawFrame(g, menuX + (Constants.swatchSpacing) - 1, textY - 1 + 10, (Constants.swatchSize) + 1, (Constants.swatchSize) + 1);
                Game.renderer.drawRegion(g, selectorImage, Game.screenWidth - selectorImage.getWidth() >> 1, screenY, 0, (Constants.carPreviewStep), selectorImage.getWidth(), Constants.carPreviewHeight, 0, 1);
                break;
            case 2:
                GameCanvas.drawFrame(g, menuX + ((Constants.swatchSpacing) << 1) - 1, textY - 1 + 10, (Constants.swatchSize) + 1, (Constants.swatchSize) + 1);
                Game.renderer.drawRegion(g, selectorImage, Game.screenWidth - selectorImage.getWidth() >> 1, screenY, 0, (Constants.carPreviewStep) << 1, selectorImage.getWidth(), Constants.carPreviewHeight, 0, 1);
                break;
            case 3:
                GameCanvas.drawFrame(g, menuX + ((Constants.swatchSpacing) * 3) - 1, textY - 1 + 10, (Constants.swatchSize) + 1, (Constants.swatchSize) + 1);
                Game.renderer.drawRegion(g, selectorImage, Game.screenWidth - selectorImage.getWidth() >> 1, screenY, 0, (Constants.carPreviewStep) * 3, selectorImage.getWidth(), Constants.carPreviewHeight, 0, 1);
                break;
        }
        g.drawImage(groundImage, 0, Game.screenHeight - groundImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFFFF);
        switch (Game.selectedCar) {
            case 0:
                GameCanvas.drawFrame(g, menuX - 1, textY - 1 + 10, (Constants.swatchSize) + 1, (Constants.swatchSize) + 1);
                break;

            case 1:
                GameCanvas.drawFrame(g, menuX + (Constants.swatchSpacing) - 1, textY - 1 + 10, (Constants.swatchSize) + 1, (Constants.swatchSize) + 1);
                break;
            case 2:
                GameCanvas.drawFrame(g, menuX + ((Constants.swatchSpacing) << 1) - 1, textY - 1 + 10, (Constants.swatchSize) + 1, (Constants.swatchSize) + 1);
                break;
            case 3:
                GameCanvas.drawFrame(g, menuX + ((Constants.swatchSpacing) * 3) - 1, textY - 1 + 10, (Constants.swatchSize) + 1, (Constants.swatchSize) + 1);
                break;
        }
        // Stats appear only on screens taller than 128 pixels; the strip image holds three label
        // rows of equal height.
        if (Game.screenHeight > 128)
        {
            int cellSize = Constants.statCellSize;
            Game.renderer.drawRegion(g, statsImage, menuX, markerY + 3, 0, 0, statsImage.getWidth() - (cellSize << 1) + 5, statsImage.getHeight() / 3, 0, 1);
            Game.renderer.drawRegion(g, statsImage, menuX, markerY + cellSize, 0, statsImage.getHeight() / 3, statsImage.getWidth() - cellSize, statsImage.getHeight() / 3, 0, 1);
            Game.renderer.drawRegion(g, statsImage, menuX, markerY + (cellSize << 1) - 3, 0, (statsImage.getHeight() / 3) << 1, statsImage.getWidth() - cellSize, statsImage.getHeight() / 3, 0, 1);
            int statColumns = 4;
            int rowLength = 6;
            // Each car has three stat values in Constants; a value is the number of filled cells
            // drawn on its row, out of six.
            switch (Game.selectedCar) {
                case 0:
                    topStat = Constants.car0Stat1;
                    midStat = Constants.car0Stat2;
                    bottomStat = Constants.car0Stat3;
                    break;

                case 1:
                    topStat = Constants.car1Stat1;
                    midStat = Constants.car1Stat2;
                    bottomStat = Constants.car1Stat3;
                    break;

                case 2:
                    topStat = Constants.car2Stat1;
                    midStat = Constants.car2Stat2;
                    bottomStat = Constants.car2Stat3;
                    break;

                case 3:
                    topStat = Constants.car3Stat1;
                    midStat = Constants.car3Stat2;
                    bottomStat = Constants.car3Stat3;
                    break;
            }
            // empty cells for all three stat rows
            for (int j = cellSize; j <= rowLength * cellSize; j += cellSize) {
                // Six empty cells per row starting at mid screen: j runs from one cell width to
                // six, and x is screenWidth / 2 - cellSize + j, so the first cell starts exactly
                // at mid screen.
                Game.renderer.drawRegion(g, statsImage, (Game.screenWidth >> 1) - cellSize + j, markerY + 2, Constants.statEmptySrcX, Constants.statEmptySrcY, cellSize, cellSize, 0, 1);
                Game.renderer.drawRegion(g, statsImage, (Game.screenWidth >> 1) - cellSize + j, markerY + cellSize, Constants.statEmptySrcX, Constants.statEmptySrcY, cellSize, cellSize, 0, 1);
                Game.renderer.drawRegion(g, statsImage, (Game.screenWidth >> 1) - cellSize + j, markerY + (cellSize << 1), Constants.statEmptySrcX, Constants.statEmptySrcY, cellSize, cellSize, 0, 1);
            }
            // filled cells for the selected car's stats
            for (int j = cellSize; j <= topStat * cellSize; j += cellSize) {
                // Filled cells are drawn over the empty ones; a stat of 4 with 6 pixel cells draws
                // at offsets 0, 6, 12 and 18 from mid screen.
                Game.renderer.drawRegion(g, statsImage, (Game.screenWidth >> 1) - cellSize + j, markerY + 2, Constants.statFullSrcX, Constants.statFullSrcY, cellSize, Constants.statBarHeight, 0, 1);
            }
            for (int j = cellSize; j <= midStat * cellSize; j += cellSize) {
                Game.renderer.drawRegion(g, statsImage, (Game.screenWidth >> 1) - cellSize + j, markerY + cellSize, Constants.statFullSrcX, Constants.statFullSrcY, cellSize, Constants.statBarHeight, 0, 1);
            }
            for (int j = cellSize; j <= bottomStat * cellSize; j += cellSize) {
                Game.renderer.drawRegion(g, statsImage, (Game.screenWidth >> 1) - cellSize + j, markerY + (cellSize << 1), Constants.statFullSrcX, Constants.statFullSrcY, cellSize, Constants.statBarHeight, 0, 1);
            }
        }
        // Four swatches taken side by side from one row of the selector sheet: swatch n comes from
        // source x n × swatchSize and is placed n swatch spacings right of menuX.
        Game.renderer.drawRegion(g, selectorImage, menuX, textY + 10, 0, Constants.swatchSrcY, Constants.swatchSize, Constants.swatchHeight, 0, 1);
        Game.renderer.drawRegion(g, selectorImage, menuX + (Constants.swatchSpacing), textY + 10, Constants.swatchSize, Constants.swatchSrcY, Constants.swatchSize, Constants.swatchHeight, 0, 1);
        Game.renderer.drawRegion(g, selectorImage, menuX + ((Constants.swatchSpacing) << 1), textY + 10, (Constants.swatchSize) << 1, Constants.swatchSrcY, Constants.swatchSize, Constants.swatchHeight, 0, 1);
        Game.renderer.drawRegion(g, selectorImage, menuX + ((Constants.swatchSpacing) * 3), textY + 10, (Constants.swatchSize) * 3, Constants.swatchSrcY, Constants.swatchSize, Constants.swatchHeight, 0, 1);
        g.drawImage(Game.footerImage, 0, Game.screenHeight - Game.footerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * One simulation tick, only in state 4. Enemies move first so the player's collision checks
     * see their new positions; then the player moves, shakes advance, distances are added, fuel
     * drains, the hit flash is timed and the clock advances.
     */
    void update() {

        switch (Game.state) {

            case 4:
                updateEnemies();
                for (int i = 0; i < Constants.enemyCount; i++) {
                    // A shake runs while shaking is set and its timer is above zero, stepping the
                    // offsets and counting down. Once the timer reaches zero the offsets are
                    // cleared and the timer refilled, so the next hazard contact starts a fresh
                    // shake.
                    if (enemies[i].shaking && enemies[i].shakeTimer != 0) {
                        shakeEnemy(enemies[i], enemies[i].x, enemies[i].y);
                        enemies[i].shakeTimer--;
                    } else if (enemies[i].shakeTimer <= 0) {
                        enemies[i].shakeX = 0;
                        enemies[i].shakeY = 0;
                        enemies[i].shakeTimer = Constants.shakeDuration;
                        enemies[i].shaking = false;
                    }
                }
                updatePlayer();

                // Same shake handling for the player.
                if (player.shaking && player.shakeTimer != 0) {
                    shakePlayer(player, player.x, player.y);
                    player.shakeTimer--;
                } else if (player.shakeTimer <= 0) {
                    player.shakeX = 0;
                    player.shakeY = 0;
                    player.shakeTimer = Constants.shakeDuration;
                    player.shaking = false;
                }
                updateDistances();
                // Fuel drops by fuelDrain once fuelTimer passes fuelDrainInterval, every 32 ticks
                // with the default 30. drawRace holds fuelTimer at 0 during the countdown, so no
                // fuel is lost before the start.
                if ((fuelTimer > fuelDrainInterval)) {
                    fuelTimer = 0;
                    fuel -= Constants.fuelDrain;
                } else {
                    fuelTimer++;
                }
                // Clamped at 0 so drawRace's out-of-fuel check and the HUD never see negative
                // fuel.
                if (fuel <= 0) {
                    fuel = 0;
                }
                if (hitFlash) {
                    hitFlashTimer++;
                    if (hitFlashTimer >= 10) {
                        hitFlash = false;
                        hitFlashTimer = 0;
                    }
                }
                // The clock stops when the race stops or the player crosses the line.
                if (running && distance < Constants.trackLength) {
                    frameCount++;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves every racer along the track. An enemy's screen y changes by the player's scroll speed
     * minus its own speed: with player speed 12 and enemy speed 10 it slides 2 pixels down the
     * screen per tick. Once the player has finished the scroll speed is 0, so enemies move up by
     * their full speed.
     */
    public void updateDistances() {

        for (int i = 0; i < Constants.enemyCount; i++) {
            enemyDistances[i] += enemies[i].speed;
            enemies[i].worldY -= enemies[i].speed;
            int scrollSpeed = distance >= Constants.trackLength ? 0 : player.speed;
            enemies[i].y = enemies[i].y + (scrollSpeed - enemies[i].speed);
        }
        // Player progress and world position change only for a positive speed.
        if (player.speed > 0) {
            distance += player.speed;
            player.worldY -= player.speed;
            // Past a tenth of the track plus the current speed the level score is set, not added,
            // to 100 on every tick; drawRace adds the fuel bonus on top when the level is won.
            if (distance >= (Constants.trackLength / 10) + player.speed) {
                Game.levelScore = 100L;
            }
        }
    }

    /**
     * Player step: throttle, steering, racer collisions, nitro decay and then the wall and gap
     * clamp, which comes last so no earlier move leaves the car outside the road.
     */
    public void updatePlayer() {

        applyThrust();
        applySteering();
        handlePlayerCollisions();
        updateNitro();
        clampToTrack(player, Constants.playerId);
        // After a fall clampToTrack deactivates the car; it counts up for 10 ticks and then comes
        // back stopped, in lane 1 if it was on the left half of the screen and in lane 2
        // otherwise.
        if (!player.active) {
            player.respawnTimer++;
        }
        if (player.respawnTimer == 10) {
            player.respawnTimer = 0;
            player.active = true;
            player.speed = 0;
            if (player.x < Game.screenWidth >> 1) {
                player.x = laneX[1];
            } else {
                player.x = laneX[2];
            }
        }
    }

    /**
     * During a dash it counts dashTimer up to three seconds of ticks and then ends the dash.
     * Outside a dash, speed above cruiseSpeed drops by 1 each tick; with forward held this cancels
     * applyThrust's +1, so if maxSpeed is above cruiseSpeed the speed settles at cruiseSpeed at
     * the end of each tick.
     */
    public void updateNitro() {

        if (dashing) {
            dashTimer++;
            if (dashTimer >= (Constants.ticksPerSecond * 3)) {
                dashTimer = 0;
                Constants.nitroBoost = 0;
                dashing = false;
            }
        } else if (player.speed > Constants.cruiseSpeed) {
            player.speed--;
        }
    }

    /**
     * Applies side contacts from checkEnemyHits: being squeezed from both sides costs 5 speed, and
     * a single side contact pushes the car sideStep + 1 pixels away from that side and costs 2.
     * Speed is floored at 0. Rear-end hits were already applied inside checkEnemyHits.
     */
    public void handlePlayerCollisions()
    {
        int bhit = checkEnemyHits(player, Constants.playerId);
        if ((bhit & Constants.hitFromLeft) != 0 && (bhit & Constants.hitFromRight) != 0) {
            player.speed = player.speed - 5;
            if (player.speed <= 0) {
                player.speed = 0;
            }
        } else if ((bhit & Constants.hitFromLeft) != 0) {
            player.x = player.x + (Constants.sideStep + 1);
            player.speed = player.speed - 2;
            if (player.speed <= 0) {
                player.speed = 0;
            }
        } else if ((bhit & Constants.hitFromRight) != 0) {
            player.x = player.x - (Constants.sideStep + 1);
            player.speed = player.speed - 2;
            if (player.speed <= 0) {
                player.speed = 0;
            }
        }
    }

    /**
     * Collision test of an actor against every enemy, skipping the one whose index equals actorid.
     * A rear-end hit changes speeds at once and returns noHit; otherwise the side contacts found
     * on any enemy are combined as hitFromLeft and hitFromRight bits.
     */
    public int checkEnemyHits(Actor actor, int actorid)
    {
        int i;
        int j;
        int k;
        i = Constants.noHit;

        for (int j1 = 0; j1 < Constants.enemyCount; j1++) {
            if (j1 == actorid) {
                continue;
            }
            // The test window is shifted by the speed difference, so a faster closing speed
            // catches overlaps that would happen during this tick.
            k = Math.abs(actor.speed - enemies[j1].speed);
            // Rear-end test: horizontal overlap, and the actor's shifted top lies in a band 2 ×
            // speedVariance deep just above the enemy's bottom edge. An enemy at y 50 with height
            // 20 and speedVariance 2 gives the band 66 to 70; an actor at y 72 closing by 3 tests
            // 69 and hits.
            if ((actor.x <= enemies[j1].x + enemies[j1].width) && (actor.x + actor.width >= enemies[j1].x) && (actor.y - k <= enemies[j1].y + enemies[j1].height) && ((actor.y - k >= (enemies[j1].y + enemies[j1].height) - (Constants.speedVariance << 1)))) {
                // collide !
                actor.speed = enemies[j1].speed - 5;
                // The car that was hit gains 1 speed, and 2 more when the player stalls against
                // it, so it pulls away.
                enemies[j1].speed++;
                if (actor.speed <= 0) {
                    if (actorid == Constants.playerId) {
                        actor.speed = 0;
                    }
                    if (actorid == Constants.playerId) {
                        enemies[j1].speed += 2;
                    }
                    // For a non-player actor whose blocker has stopped: if the actor has finished,
                    // the blocker restarts at speed 10 and the actor is put right behind it;
                    // otherwise the actor restarts at speed 2 in lane 1 or 2, away from the
                    // blocker's side.
                    if (enemies[j1].speed == 0 && actorid != Constants.playerId) {
                        if (enemyDistances[actorid] >= Constants.trackLength) {
                            enemies[j1].speed = 10;
                            actor.y = enemies[j1].y + enemies[j1].height;
                        } else {
                            actor.speed = 2;
                            j = laneAt(enemies[j1].x);
                            if (j == 2 || j == 3) {
                                actor.x = laneX[1];
                            } else {
                                actor.x = laneX[2];
                            }
                        }
                    }
                }
                return Constants.noHit;
            }
            // Side contact: the vertical spans overlap once 2 × speedVariance is trimmed from the
            // ends. hitFromLeft means the actor's left edge is inside the enemy; hitFromRight
            // means the actor's right edge reaches an enemy to its right.
            if ((actor.y < (enemies[j1].y + enemies[j1].height) - (Constants.speedVariance << 1)) && ((actor.y + actor.height) - (Constants.speedVariance << 1) > enemies[j1].y)) {
                if ((actor.x <= enemies[j1].x + enemies[j1].width) && (actor.x > enemies[j1].x)) {
                    i |= Constants.hitFromLeft;
                }
                if ((actor.x + actor.width >= enemies[j1].x) && (actor.x <= enemies[j1].x)) {
                    i |= Constants.hitFromRight;
                }
            }
        }
        return i;
    }

    /**
     * Keeps an actor on the road using the tiles of the row it enters this tick and of the next
     * row. Barrier and wall tiles push it back inside the edge. On a gap tile the actor falls if
     * it crosses into that row this tick: it stops, is snapped to the row boundary and stays
     * inactive until it respawns. Finally x is clamped to bounds.
     */
    public void clampToTrack(Actor actor, int actorid)
    {
        // Row after this tick's move, since worldY decreases as racers advance.
        int tileY = (actor.worldY - actor.speed) / Constants.tileHeight;
        for (int j2 = 0; j2 <= 1 && tileY + j2 < Constants.mapRows; j2++) {
            short tile = tileGrid[tileY + j2][actor.x / Constants.tileHeight];
            if (tile == Constants.tileLeftGap && actor.x < Constants.tileWidth + Constants.edgeWidth - 1) {
                // Not crossing into the row this tick, or looking at the second row: the actor is
                // only pushed back inside the edge.
                if (actor.worldY - actor.speed >= (tileY + 1) * Constants.tileHeight || actor.worldY <= (tileY + 1) * Constants.tileHeight || j2 != 0) {
                    actor.x = Constants.tileWidth + Constants.edgeWidth;
                    break;
                }
                if (actorid == Constants.playerId) {
                    // Falling player: worldY is snapped back to the row boundary and worldOffset
                    // and distance move by the same amount so the screen stays aligned. With
                    // tileHeight 16, row 10, worldY 180 and speed 8 the boundary is 176 and the
                    // adjustment is 4. Thrust is cleared and one drain step of fuel is lost.
                    int k3 = actor.worldY - (tileY + 1) * Constants.tileHeight;
                    actor.speed = 0;
                    actor.worldY -= k3;
                    worldOffset += k3;
                    distance += k3;
                    player.active = false;
                    thrustCommand = 0;
                    fuel -= Constants.fuelDrain;
                    break;
                }
                // Falling enemy: the same snap, with the adjustment added to its progress instead.
                int k3 = actor.worldY - (tileY + 1) * Constants.tileHeight;
                actor.speed = 0;
                actor.worldY -= k3;
                enemyDistances[actorid] += k3;
                actor.active = false;
            }
            if ((tile == Constants.tileLeftBarrier || tile == Constants.tileLeftWall) && actor.x < Constants.tileWidth + Constants.edgeWidth) {
                actor.x = Constants.tileWidth + Constants.edgeWidth;
                break;
            }
            if (tile == Constants.tileRightGap && (actor.x + actor.width) - 1 > bounds.left + bounds.width - Constants.edgeWidth + 1) {
                if (actor.worldY - actor.speed >= (tileY + 1) * Constants.tileHeight || actor.worldY <= (tileY + 1) * Constants.tileHeight || j2 != 0) {
                    actor.x = (((bounds.left + bounds.width) - Constants.edgeWidth) - actor.width) + 2;
                    break;
                }
                if (actorid == Constants.playerId) {
                    int l3 = actor.worldY - (tileY + 1) * Constants.tileHeight;
                    actor.speed = 0;
                    actor.worldY -= l3;
                    worldOffset += l3;
                    distance += l3;
                    player.active = false;
                    thrustCommand = 0;
                    fuel -= Constants.fuelDrain;
                    break;
                }
                int l3 = actor.worldY - (tileY + 1) * Constants.tileHeight;
                actor.speed = 0;
                actor.worldY -= l3;
                enemyDistances[actorid] += l3;
                actor.active = false;
            }
            if ((tile == Constants.tileRightBarrier || tile == Constants.tileRightWall) && actor.x + actor.width > bounds.left + bounds.width - Constants.edgeWidth + 1) {
                actor.x = (((bounds.left + bounds.width) - Constants.edgeWidth) - actor.width) + 2;
                break;
            }
        }
        // Final clamp to the road bounds, whatever the tiles are.
        if (actor.x + actor.width >= bounds.left + bounds.width) {
            actor.x = bounds.left + bounds.width - actor.width;
        } else if (actor.x <= bounds.left) {
            actor.x = bounds.left;
        }
    }

    /**
     * Decodes thrustCommand by subtracting flags from the largest down: back lowers speed by 1
     * while above minSpeed, forward raises it by 1 while below maxSpeed. With both held both steps
     * apply and cancel out.
     */
    public void applyThrust()
    {
        int i = thrustCommand;
        do {
            if (i == 0) {
                break;
            }

            if (i >= Constants.keyBack) {
                if (thrustTimer == 0 && player.speed > Constants.minSpeed) {
                    player.speed--;
                    thrustTimer = 0;
                }
                i -= Constants.keyBack;
            } else if (i >= Constants.keyForward) {
                if (thrustTimer == 0 && player.speed < Constants.maxSpeed) {
                    player.speed++;
                    thrustTimer = 0;
                }
                i -= Constants.keyForward;
            }
        } while (true);
    }

    /**
     * Decodes steerCommand the same way, right before left. Each direction moves the car sideStep
     * pixels unless another racer blocks it; within sideStep of the road edge the car snaps to the
     * edge instead. With both held the two moves cancel when neither is blocked.
     */
    public void applySteering() {

        int i = steerCommand;
        do {
            if (i == 0) {
                break;
            }

            int k = bounds.width;
            int j = bounds.left;

            if (i >= Constants.keyRight) {
                if (player.x < ((j + k) - player.width) - Constants.sideStep) {
                    if (!isBlockedSideways(player, Constants.playerId, false)) {
                        player.x = player.x + Constants.sideStep;
                    }
                } else {
                    player.x = (j + k) - player.width;
                }
                i -= Constants.keyRight;
            } else if (i >= Constants.keyLeft) {
                if (player.x > j + Constants.sideStep) {
                    if (!isBlockedSideways(player, Constants.playerId, true)) {
                        player.x = player.x - Constants.sideStep;
                    }
                } else {
                    player.x = j;
                }
                i -= Constants.keyLeft;
            }
        } while (i != 0);
    }

    /**
     * Tells whether a sideways move of j pixels (sideStep for the player, 3 for others) would run
     * into a racer that overlaps vertically. For the player a blocking enemy also snaps the player
     * flush against it, closing the gap instead of leaving it. Non-player actors are also tested
     * against the player, who is never moved here.
     */
    public boolean isBlockedSideways(Actor actor, int actorid, boolean toLeft) {
        int j;

        if (actorid == Constants.playerId) {
            j = Constants.sideStep;
        } else {
            j = 3;
        }
        // check if an enemy is alongside the actor
        for (int j1 = 0; j1 < Constants.enemyCount; j1++) {
            if (j1 == actorid) {
                continue;
            }
            if ((actor.y > enemies[j1].y + enemies[j1].height) || (actor.y + actor.height < enemies[j1].y)) {
                continue;
            }
            if (toLeft) {
                // Left probe: the point j pixels left of the actor falls inside the enemy's
                // horizontal span.
                if ((actor.x - j <= enemies[j1].x + enemies[j1].width) && (actor.x - j >= enemies[j1].x)) {
                    if (actorid == Constants.playerId) {
                        actor.x = enemies[j1].x + enemies[j1].width;
                    }
                    return true;
                }
            } else if ((actor.x + actor.width + j >= enemies[j1].x) && (actor.x + j <= enemies[j1].x)) {
                // Right probe matched: the actor's right edge plus j reaches the enemy while the
                // actor starts left of it, and the player is placed flush against the enemy's left
                // edge.
                if (actorid == Constants.playerId) {
                    actor.x = enemies[j1].x - actor.width;
                }
                return true;
            }
        }

        // check if the player is alongside the actor
        if (actorid != Constants.playerId) {
            if ((actor.y > player.y + player.height) || (actor.y + actor.height < player.y)) {
                return false;
            }
            if (toLeft) {
                if ((actor.x - j <= player.x + player.width) && (actor.x - j > player.x)) {
                    return true;
                }
            } else if ((actor.x + actor.width + j >= player.x) && (actor.x + j <= player.x)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enemy AI step. The first pass sets every enemy's speed and lane plan. The second, for each
     * enemy and each road block, steers around visible blocks and otherwise resolves contacts and
     * road edges, then handles respawning; because respawning sits inside the block loop, an
     * inactive enemy's timer advances once per block per tick.
     */
    public void updateEnemies() {

        for (int i = 0; i < Constants.enemyCount; i++) {
            adjustEnemySpeed(enemies[i], i);
            planLaneChange(enemies[i], i);
        }

        for (int i = 0; i < Constants.enemyCount; i++) {
            for (int j = 0; j < Constants.activeHazards; j++) {
                if (hazardBlocks[j].visible) {
                    // Within a third of catchUpDistance of a visible block the enemy jumps 4
                    // pixels sideways, to the right when its x is beyond (block x + width) >> 1
                    // and to the left otherwise, and then contacts and edges are resolved.
                    if (Math.abs(enemies[i].y - hazardBlocks[j].y) < Constants.catchUpDistance / 3) {
                        if (enemies[i].x > (hazardBlocks[j].x + hazardBlocks[j].width) >> 1) {
                            enemies[i].x += 4;
                            resolveEnemyHits(enemies[i], i);
                            steerEnemy(enemies[i], i);
                        } else {
                            enemies[i].x -= 4;
                            resolveEnemyHits(enemies[i], i);
                            steerEnemy(enemies[i], i);
                        }
                    }
                    // An enemy slowed below 6 near a visible block gets a fresh speed from
                    // Game.random(10, 15), one more if it equals the previous enemy's, and the
                    // block is marked hidden until it is next drawn.
                    if (enemies[i].speed < 6 || enemies[i].speed == 0) {
                        enemies[i].speed = Game.random(10, 15);
                        enemies[i].speedGap = player.speed - enemies[i].speed;
                        if (i > 0 && enemies[i].speed == enemies[i - 1].speed) {
                            enemies[i].speed++;
                        }
                        hazardBlocks[j].visible = false;
                    }
                }
                if (!hazardBlocks[j].visible) {
                    resolveEnemyHits(enemies[i], i);
                    steerEnemy(enemies[i], i);
                }
                // Unfinished enemies that fell come back after 10 counts in lane 1 or 2 with a
                // speed from baseEnemySpeed to baseEnemySpeed + speedVariance.
                if (enemyDistances[i] < Constants.trackLength) {
                    if (!enemies[i].active) {
                        enemies[i].respawnTimer++;
                    }
                    if (enemies[i].respawnTimer == 10) {
                        enemies[i].respawnTimer = 0;
                        enemies[i].active = true;
                        enemies[i].speed = Game.random(Constants.baseEnemySpeed, Constants.baseEnemySpeed + Constants.speedVariance);
                        if (enemies[i].x < Game.screenWidth >> 1) {
                            enemies[i].x = laneX[1];
                        } else {
                            enemies[i].x = laneX[2];
                        }
                    }
                } else {
                    // Finished enemies keep respawnTimer at 1; since the draw code shows racers
                    // whose respawnTimer % 3 is not 0, they stay visible even while inactive.
                    enemies[i].respawnTimer = 1;
                }
            }
        }
    }

    /**
     * Road handling for an enemy that has not passed the track length. It looks two rows ahead
     * and, in an edge lane facing a gap or barrier, moves 3 pixels inward, undoing the move if it
     * causes a side contact. It then applies the wall, barrier and gap rules of clampToTrack to
     * the next two rows, also moving the enemy's screen y when it falls, and clamps x to bounds.
     */
    public void steerEnemy(GameRecord enemy, int actorid) {

        int tileY = (enemy.worldY - enemy.speed) / Constants.tileHeight;
        if (enemyDistances[actorid] <= Constants.trackLength) {
            if (tileGrid[tileY - 2][enemy.x / Constants.tileHeight] != Constants.tileLeftGap && tileGrid[tileY - 2][enemy.x / Constants.tileHeight] != Constants.tileLeftBarrier) {
                if ((tileGrid[tileY - 2][enemy.x / Constants.tileHeight] == Constants.tileRightGap || tileGrid[tileY - 2][enemy.x / Constants.tileHeight] == Constants.tileRightBarrier)
                        && laneAt(enemy.x + enemy.width - 1) == 3) {
                    enemy.x -= 3;

                    // Undoes the inward move when it brought the enemy into side contact on its
                    // left.
                    if (checkEnemyContacts(enemy, actorid) == Constants.hitFromLeft) {
                        enemy.x += 3;
                    }
                }
            } else if (laneAt(enemy.x) == 0) {
                enemy.x += 3;
                if (checkEnemyContacts(enemy, actorid) == Constants.hitFromRight) {
                    enemy.x -= 3;
                }
            }
            // Same two-row scan as in clampToTrack.
            for (int j = 0; j <= 1 && tileY + j < Constants.mapRows; j++) {
                short tile = tileGrid[tileY + j][enemy.x / Constants.tileHeight];
                if (tile == Constants.tileLeftGap && enemy.x < Constants.tileWidth + Constants.edgeWidth - 1) {
                    if (enemy.worldY - enemy.speed >= (tileY + 1) * Constants.tileHeight || enemy.worldY < (tileY + 1) * Constants.tileHeight || j != 0) {
                        enemy.x = Constants.tileWidth + Constants.edgeWidth;
                        break;
                    }
                    if (actorid == Constants.playerId) {
                        int j3 = enemy.worldY - (tileY + 1) * Constants.tileHeight;
                        enemy.speed = 0;
                        enemy.worldY -= j3;
                        worldOffset += j3;
                        distance += j3;
                        player.active = false;
                        thrustCommand = 0;
                        break;
                    }
                    // Falling enemy: snapped to the row boundary in both world and screen y, its
                    // progress credited, and deactivated until it respawns.
                    int j3 = enemy.worldY - (tileY + 1) * Constants.tileHeight;
                    enemy.speed = 0;
                    enemy.worldY -= j3;
                    enemy.y -= j3;
                    enemyDistances[actorid] += j3;
                    enemy.active = false;
                }
                if ((tile == Constants.tileLeftBarrier || tile == Constants.tileLeftWall) && enemy.x < Constants.tileWidth + Constants.edgeWidth) {
                    enemy.x = Constants.tileWidth + Constants.edgeWidth;
                    break;
                }
                if (tile == Constants.tileRightGap && (enemy.x + enemy.width) - 1 > (bounds.left + bounds.width) - Constants.edgeWidth + 1) {
                    if (enemy.worldY - enemy.speed >= (tileY + 1) * Constants.tileHeight || enemy.worldY < (tileY + 1) * Constants.tileHeight || j != 0) {
                        enemy.x = (((bounds.left + bounds.width) - Constants.edgeWidth) - enemy.width) + 2;
                        break;
                    }
                    if (actorid == Constants.playerId) {
                        int k3 = enemy.worldY - (tileY + 1) * Constants.tileHeight;
                        enemy.speed = 0;
                        enemy.worldY -= k3;
                        worldOffset += k3;
                        distance += k3;
                        player.active = false;
                        thrustCommand = 0;
                        break;
                    }
                    int k3 = enemy.worldY - (tileY + 1) * Constants.tileHeight;
                    enemy.speed = 0;
                    enemy.y -= k3;
                    enemy.worldY -= k3;
                    enemyDistances[actorid] += k3;
                    enemy.active = false;
                }
                if ((tile == Constants.tileRightBarrier || tile == Constants.tileRightWall) && enemy.x + enemy.width > (bounds.left + bounds.width) - Constants.edgeWidth + 1) {
                    enemy.x = (((bounds.left + bounds.width) - Constants.edgeWidth) - enemy.width) + 2;
                    break;
                }
            }

            if ((enemy.x + enemy.width) >= bounds.left + bounds.width) {
                enemy.x = (bounds.left + bounds.width) - enemy.width;
                return;
            }
            if (enemy.x <= bounds.left) {
                enemy.x = bounds.left;
            }
            return;
        }
    }

    /**
     * Applies side contacts for an enemy. Being squeezed from both sides costs 4 speed, floored at
     * 1 for enemies. A single contact moves it 2 pixels away and shifts its target lane one step,
     * or pins it to the outer lane when it is already there. The lane field alone starts no move;
     * moveToLane acts only while changingLane is set.
     */
    public void resolveEnemyHits(GameRecord enemy, int actorid) {

        int bhit = checkEnemyContacts(enemy, actorid);
        if ((bhit & Constants.hitFromLeft) != 0 && (bhit & Constants.hitFromRight) != 0) {
            enemy.speed -= 4;
            if (enemy.speed <= 0) {
                if (actorid == Constants.playerId) {
                    enemy.speed = 0;
                } else {
                    enemy.speed = 1;
                }
            }
        } else if ((bhit & Constants.hitFromLeft) != 0) {
            if (enemy.x < laneX[3]) {
                if (enemy.lane < 3) {
                    enemy.lane++;
                }
                enemy.x += 2;
            } else {
                enemy.lane = 3;
                enemy.x = laneX[3];
            }
        } else if ((bhit & Constants.hitFromRight) != 0) {
            if (!((enemy.x <= laneX[0] + 1))) {
                if (enemy.lane > 0) {
                    enemy.lane--;
                }
                enemy.x -= 2;
            } else {
                enemy.lane = 0;
                enemy.x = laneX[0];
            }
        }
    }

    /**
     * Enemy form of checkEnemyHits with a softer rear-end rule (speed becomes the blocker's minus
     * 2, floored at 1) plus a test against the player. Returns noHit after any rear-end hit, else
     * the combined side bits.
     */
    public int checkEnemyContacts(GameRecord enemy, int actorid) {

        int i;
        int k;
        i = Constants.noHit;
        for (int j = 0; j < Constants.enemyCount; j++) {
            if (j == actorid) {
                continue;
            }
            if ((enemy.x <= enemies[j].x + enemies[j].width) && (enemy.x + enemy.width >= enemies[j].x)) {
                k = Math.abs(enemy.speed - enemies[j].speed);
                if ((enemy.y - k <= enemies[j].y + enemies[j].height) && (enemy.y - k >= (enemies[j].y + enemies[j].height) - (Constants.speedVariance << 1))) {
                    enemy.speed = enemies[j].speed - 2;
                    enemies[j].speed++;
                    if (enemy.speed <= 0) {
                        enemy.speed = 1;
                        enemies[j].speed += 2;
                        if (enemies[j].speed == 0 && actorid != Constants.playerId) {
                            if (enemyDistances[actorid] >= Constants.trackLength) {
                                enemies[j].speed = 10;
                                enemy.y = enemies[j].y + enemies[j].height;
                            } else {
                                enemy.speed = 2;
                                int l = laneAt(enemies[j].x);
                                if (l == 2 || l == 3) {
                                    enemy.x = laneX[1];
                                } else {
                                    enemy.x = laneX[2];
                                }
                            }
                        }
                    }
                    return Constants.noHit;
                }
            }
            if ((enemy.y < (enemies[j].y + enemies[j].height) - (Constants.speedVariance << 1)) && ((enemy.y + enemy.height) - (Constants.speedVariance << 1) > enemies[j].y)) {
                if ((enemy.x <= enemies[j].x + enemies[j].width) && (enemy.x > enemies[j].x)) {
                    i |= Constants.hitFromLeft;
                }
                if ((enemy.x + enemy.width >= enemies[j].x) && (enemy.x <= enemies[j].x)) {
                    i |= Constants.hitFromRight;
                }
            }
        }
        // Enemy against player: a rear-end hit takes the player's speed minus 2, or drops the
        // enemy's own speed by 2 when the player is above 14. After the player finishes the player
        // gains 6 so the enemy can push past. A stalled enemy restarts at 2, or, when the player
        // is stopped, at 4 plus Game.random(1, 3) in lane 1 or 2 away from the player.
        if (actorid != Constants.playerId) {
            if ((enemy.x <= player.x + player.width) && (enemy.x + enemy.width >= player.x)) {
                k = Math.abs(enemy.speed - player.speed);
                if ((enemy.y - k <= player.y + player.height) && (enemy.y - k >= (player.y + player.height) - (Constants.speedVariance << 1))) {
                    if (player.speed <= 14) {
                        enemy.speed = player.speed - 2;
                    } else {
                        enemy.speed -= 2;
                    }
                    if (distance >= Constants.trackLength) {
                        player.speed = player.speed + 6;
                    }
                    if (enemy.speed <= 0) {
                        enemy.speed = 2;
                        if (player.speed == 0) {
                            enemy.speed = 4 + Game.random(1, 3);
                            int playerLane = laneAt(player.x);
                            if (playerLane != 2 && playerLane != 3) {
                                enemy.x = laneX[2];
                            } else {
                                enemy.x = laneX[1];
                            }
                        }
                    }
                    return Constants.noHit;
                }
            }
            // Side contact also nudges the player: 1 pixel left when the enemy is on the player's
            // right, 5 pixels right when the enemy is on the left.
            if ((enemy.y < (player.y + player.height) - (Constants.speedVariance << 1)) && ((enemy.y + enemy.height) - (Constants.speedVariance << 1) > player.y)) {
                if ((enemy.x <= player.x + player.width) && (enemy.x >= player.x)) {
                    i |= Constants.hitFromLeft;
                    player.x--;
                }
                if ((enemy.x + enemy.width >= player.x) && (enemy.x <= player.x)) {
                    i |= Constants.hitFromRight;
                    player.x += 5;
                }
            }
        }
        return i;
    }

    /**
     * Lane index for an x position: lane n covers laneX[n] up to but not including laneX[n + 1],
     * and anything else, including x left of laneX[0], counts as lane 3. With laneX 19, 26, 33,
     * 40: x 30 gives 1, x 45 gives 3, and x 10 also gives 3.
     */
    public int laneAt(int playerX) {
        if (playerX >= laneX[0] && playerX < laneX[1]) {
            return 0;
        }
        if (playerX >= laneX[1] && playerX < laneX[2]) {
            return 1;
        }
        if (playerX >= laneX[2] && playerX < laneX[3]) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Rubber banding for an active enemy. More than a third of catchUpDistance behind the player,
     * it gets a speed from the player's speed up to maxEnemySpeed, or maxEnemySpeed once the
     * player is that fast. More than catchUpDistance ahead it is slowed to 3 up to 3 +
     * speedVariance when the player is slower than 6, else to player speed - 3 up to player speed
     * - 1, so 9 to 11 at player speed 12.
     */
    public void adjustEnemySpeed(GameRecord actor, int actorid) {

        if (actor.active) {
            if (distance > enemyDistances[actorid]) {
                if (distance - enemyDistances[actorid] > (Constants.catchUpDistance / 3)) {
                    if (player.speed >= Constants.maxEnemySpeed) {
                        actor.speed = Game.random(Constants.maxEnemySpeed, Constants.maxEnemySpeed);
                    } else {
                        actor.speed = Game.random(player.speed, Constants.maxEnemySpeed);
                    }
                }
            } else if (enemyDistances[actorid] > distance) {
                if (enemyDistances[actorid] - distance > Constants.catchUpDistance) {
                    if (player.speed < 6) {
                        int k = 3;
                        actor.speed = Game.random(k, k + Constants.speedVariance);
                    } else {
                        int k = player.speed - 3;
                        int l = player.speed - 1;
                        if (k >= l) {
                            l = k + 1;
                        }
                        actor.speed = Game.random(k, l);
                    }
                }
            }
        }
        // Past the track length an enemy brakes by 2 per tick and turns inactive; once the player
        // has finished, unfinished enemies that stopped get speed 3 so they still reach the line.
        if (enemyDistances[actorid] >= Constants.trackLength && actor.speed > 0) {
            actor.speed -= 2;
            actor.active = false;
            if (actor.speed < 0) {
                actor.speed = 0;
            }
        } else if (distance >= Constants.trackLength) {
            if (enemyDistances[actorid] < Constants.trackLength && actor.speed <= 0) {
                actor.speed = 3;
            }
        }
        // Enemies up to 50 pixels beyond the top or bottom edge count as visible; drawEnemies
        // skips the rest.
        if (actor.y <= Game.screenHeight + 50 && actor.y >= -50) {
            actor.visible = true;
        } else {
            actor.visible = false;
        }
    }

    /**
     * Schedules random lane changes by progress: when progress divided by laneChangeInterval
     * reaches laneChangeCount + 1 a change starts and the count catches up. With interval 900 the
     * first change comes at progress 900 and the next at 1800. The new lane is one step left or
     * right with equal odds, clamped to 0 to 3, so at an edge half the draws keep the lane.
     */
    public void planLaneChange(GameRecord actor, int actorid) {

        if (actor.active && actor.laneChangeCount + 1 == (enemyDistances[actorid] / actor.laneChangeInterval)) {

            actor.changingLane = true;
            actor.laneChangeCount = (enemyDistances[actorid] / actor.laneChangeInterval);

            if (Game.random(0, 100) < 50) {
                actor.lane--;
                if (actor.lane == -1) {
                    actor.lane = 0;
                }
            } else {
                actor.lane++;
                if (actor.lane == 4) {
                    actor.lane = 3;
                }
            }

        }
        moveToLane(actor, actorid);
    }

    /**
     * Moves a changing enemy 3 pixels per tick toward its lane's x, snapping when it is within
     * sideStep and ending the change once it is exactly there. A blocked move waits for the next
     * tick.
     */
    public void moveToLane(GameRecord actor, int actorid) {

        if (actor.changingLane && actor.active) {
            if (actor.x == laneX[actor.lane]) {
                actor.changingLane = false;
            } else if (actor.x > laneX[actor.lane]) {
                if (actor.x - Constants.sideStep < laneX[actor.lane]) {
                    actor.x = laneX[actor.lane];
                } else {
                    if (!isEnemyBlockedSideways(actor, actorid, true)) {
                        actor.x -= 3;
                    }
                }
            } else if (actor.x < laneX[actor.lane]) {
                if (actor.x + Constants.sideStep > laneX[actor.lane]) {
                    actor.x = laneX[actor.lane];
                } else {
                    if (!isEnemyBlockedSideways(actor, actorid, false)) {
                        actor.x += 3;
                    }
                }
            }
        }
    }

    /**
     * Same check as isBlockedSideways, for a GameRecord.
     */
    public boolean isEnemyBlockedSideways(GameRecord actor, int actorid, boolean toLeft) {
        int j;

        if (actorid == Constants.playerId) {
            j = Constants.sideStep;
        } else {
            j = 3;
        }
        // check if an enemy is alongside the actor
        for (int j1 = 0; j1 < Constants.enemyCount; j1++) {
            if (j1 == actorid) {
                continue;
            }
            if ((actor.y > enemies[j1].y + enemies[j1].height) || (actor.y + actor.height < enemies[j1].y)) {
                continue;
            }
            if (toLeft) {
                if ((actor.x - j <= enemies[j1].x + enemies[j1].width) && (actor.x - j >= enemies[j1].x)) {
                    if (actorid == Constants.playerId) {
                        actor.x = enemies[j1].x + enemies[j1].width;
                    }
                    return true;
                }
            } else if ((actor.x + actor.width + j >= enemies[j1].x) && (actor.x + j <= enemies[j1].x)) {
                if (actorid == Constants.playerId) {
                    actor.x = enemies[j1].x - actor.width;
                }
                return true;
            }
        }
        // check if the player is alongside the actor
        if (actorid != Constants.playerId) {
            if ((actor.y > player.y + player.height) || (actor.y + actor.height < player.y)) {
                return false;
            }
            if (toLeft) {
                if ((actor.x - j <= player.x + player.width) && (actor.x - j > player.x)) {
                    return true;
                }
            } else if ((actor.x + actor.width + j >= player.x) && (actor.x + j <= player.x)) {
                return true;
            }
        }
        return false;
    }

    //*** HUD display in running game
    void drawHud(Graphics graphics) {

        // HUD drawn over the race: fuel cells, nitro cells, race time, place and speed, then the
        // progress column.
        graphics.drawImage(hudImage, Constants.screenOffsetX, 0, Graphics.TOP | Graphics.LEFT);
        // Fuel as 0 to 5 cells, rounded down, with at least one cell while any fuel is left: with
        // maxFuel 100 and fuel 15, 75 / 100 is 0, so one cell shows.
        int stringWidth = (fuel * 5) / (Constants.maxFuel);
        if (stringWidth == 0 && fuel != 0) {
            stringWidth = 1;
        }
        int spacing = 0;
        int toDraw = 0;
        for (toDraw = 0; toDraw < stringWidth; toDraw++) {
            Game.renderer.drawRegion(graphics, spriteSheet, Constants.fuelBarX + ((Constants.fuelCellWidth - spacing) * toDraw), Constants.fuelBarY, Constants.fuelCellSrcX, Constants.fuelCellSrcY, Constants.fuelCellWidth, Constants.fuelCellHeight, 0, 1);
        }
        stringWidth = (player.speed * Constants.speedBarWidth) / Constants.speedBarMax;
        if (stringWidth == 0 && player.speed != 0) {
            stringWidth = 1;
        }
        // Nitro cells scale the same way; with maxNitro 5 each stored charge is one cell.
        stringWidth = (nitroCount * 5) / Constants.maxNitro;
        toDraw = 0;
        for (toDraw = 0; toDraw < stringWidth; toDraw++) {
            Game.renderer.drawRegion(graphics, spriteSheet, Constants.nitroBarX + ((Constants.nitroCellWidth - spacing) * toDraw), Constants.nitroBarY, Constants.nitroCellSrcX, Constants.nitroCellSrcY, Constants.nitroCellWidth, Constants.nitroCellHeight, 0, 1);
        }
        // Same m:ss format as drawResults.
        int adjFrameCount = frameCount / Constants.ticksPerSecond;
        int timeSec = adjFrameCount % 60;
        int timeMin = (adjFrameCount) / 60;
        int timeSecT = timeSec / 10;
        int timeSecO = timeSec % 10;
        String scoreValue = "0" + Integer.toString(timeMin) + ":" + Integer.toString(timeSecT) + Integer.toString(timeSecO);
        context.textRenderer.setGlyphs(context.hudFont);
        context.textRenderer.drawString(graphics, scoreValue, (hudImage.getHeight() << 1) + 2, Constants.timeTextY, Graphics.LEFT);
        // The place stops updating once the player has crossed the line, so later rank changes do
        // not alter it.
        if (distance < Constants.trackLength) {
            position = getPlayerPosition();
        }
        // Written as "place/racerCount"; the slash and the total are offset by the width of one
        // digit, so the layout fits single-digit values.
        context.textRenderer.drawString(graphics, Integer.toString(position), Constants.positionTextX, Constants.positionTextY, Graphics.LEFT);
        context.textRenderer.drawString(graphics, "/", Constants.positionTextX + context.textRenderer.stringWidth("4"), Constants.positionTextY, Graphics.LEFT);
        context.textRenderer.drawString(graphics, Integer.toString(Constants.racerCount), Constants.positionTextX + (context.textRenderer.stringWidth("4") << 1), Constants.positionTextY, Graphics.LEFT);
        context.textRenderer.setGlyphs(context.hudFont);
        // The speed shown is the internal speed times 20.
        context.textRenderer.drawString(graphics, Integer.toString(player.speed * 20), Constants.speedTextX, Constants.speedTextY, Graphics.LEFT);
        drawProgress(graphics);
    }

    /**
     * Vertical progress column. The frame is centred between the HUD's bottom and the screen's
     * bottom, and each racer's marker rises from the frame bottom by frameH × progress /
     * trackLength: halfway along a 90 pixel column it is 45 pixels up. hudBar holds four marker
     * frames side by side, and the player uses the frame of the chosen car.
     */
    public void drawProgress(Graphics graphics) {

        int x = 8;
        int y = hudImage.getHeight() + Game.screenHeight - hudFrame.getHeight() >> 1;
        int frameH = hudFrame.getHeight() - 10;
        int barX = 1 + x;
        int barY = y + frameH + 4;
        int markerW = hudBar.getWidth() / 4;
        int markerH = hudBar.getHeight();
        graphics.drawImage(hudFrame, x, y, Graphics.TOP | Graphics.LEFT);
        int playerY = (frameH * distance) / Constants.trackLength;
        Game.renderer.drawRegion(graphics, hudBar, barX, barY - playerY, markerW * Game.selectedCar, 0, markerW, markerH, 0, 1);
        for (int j = 0; j < Constants.enemyCount; j++) {
            int enemyX = 0;
            int enemyY = (frameH * enemyDistances[j]) / Constants.trackLength;
            // Enemy markers are offset to the right of the player's column.
            enemyX = j > 0 ? (j + 1) * markerW : enemyX;
            // Markers on the same pixel row are split by one pixel, up for the racer ahead and
            // down for the one behind.
            if (enemyY == playerY) {
                if (enemyDistances[j] > distance) {
                    enemyY++;
                } else if (enemyDistances[j] < distance) {
                    enemyY--;
                }
            }

            // Enemy colours skip the player's car: enemy j uses frame j + 1 from the player's car
            // on, otherwise frame j. With car 1 chosen, enemies 0, 1 and 2 use frames 0, 2 and 3,
            // so each colour appears once; drawEnemies uses the same mapping.
            if (Game.selectedCar != j) {
                if (j > Game.selectedCar) {
                    Game.renderer.drawRegion(graphics, hudBar, barX + markerW + enemyX, barY - enemyY, (j + 1) * markerW, 0, markerW, markerH, 0, 1);
                } else {
                    Game.renderer.drawRegion(graphics, hudBar, barX + markerW + enemyX, barY - enemyY, j * markerW, 0, markerW, markerH, 0, 1);
                }
            } else {
                Game.renderer.drawRegion(graphics, hudBar, barX + markerW + enemyX, barY - enemyY, (j + 1) * markerW, 0, markerW, markerH, 0, 1);
            }
        }
    }

    /**
     * One-based index of the player in rankOrder; resetRace puts playerId in it and sortRanks only
     * swaps entries, so the loop finds it.
     */
    public int getPlayerPosition() {

        int i;
        for (i = 0; i < Constants.racerCount; i++) {
            if (rankOrder[i] == Constants.playerId) {
                break;
            }
        }
        return i + 1;
    }

    /**
     * Draws one race frame and runs the race logic that lives in drawing: scrolling and hazard and
     * pickup checks in drawTrack, rank sorting, the start countdown, braking after the finish or
     * when out of fuel, and the switch to a result state.
     */
    void drawRace(Graphics graphics) {

        graphics.setColor(0);
        graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);

        drawTrack(graphics);
        for (int j = 0; j < Constants.enemyCount; j++) {
            drawEnemyTrail(enemies[j], graphics);
        }
        drawPlayerTrail(player, graphics);
        drawPlayer(graphics);
        drawEnemies(graphics);
        sortRanks();
        drawHud(graphics);

        // The countdown runs while the player has not moved and the race has not started; after 40
        // frames the race starts and each enemy gets a speed from Game.random(10, 15), raised by
        // one when equal to the previous enemy's. fuelTimer is held at 0 meanwhile so no fuel
        // drains.
        if (distance == 0 && !running) {
            countdownTicks++;
            drawCountdown(graphics);
            if (countdownTicks == 40) {
                running = true;
                countdownTicks = 0;

                for (int i1 = 0; i1 < Constants.enemyCount; i1++) {
                    enemies[i1].speed = Game.random(10, 15);
                    enemies[i1].speedGap = player.speed - enemies[i1].speed;
                    if (i1 > 0) {
                        if (enemies[i1].speed == enemies[i1 - 1].speed) {
                            enemies[i1].speed++;
                        }
                    }
                }
            }
            fuelTimer = 0;
        }

        // After the line the player brakes by 3 per frame and input stops.
        if (distance >= Constants.trackLength && player.speed > 0) {
            player.speed -= 3;
            if (player.speed < 0) {
                player.speed = 0;
            }

            thrustCommand = 0;
            running = false;
        }

        // Without fuel the car slows by 1 per frame and the race stops.
        if (fuel <= 0) {
            player.speed--;
            if (player.speed < 0) {
                player.speed = 0;
            }
            thrustCommand = 0;
            running = false;
        }

        // Outcomes once the race has stopped: stopped short of the line with no fuel, or finished
        // third or lower, leads to state 19; first or second leads to state 18 with a fuel bonus.
        // Each branch adds the level score to the total and leaves state 4.
        if (!running && distance < Constants.trackLength && fuel == 0 && player.speed == 0) {
            Game.state = 19;
            stateChanged = true;
            Game.totalScore += Game.levelScore;
        } else if (!running && distance >= Constants.trackLength && position > 2) {
            Game.state = 19;
            stateChanged = true;
            Game.totalScore += Game.levelScore;
        } else if (!running && distance >= Constants.trackLength && position <= 2) {
            // The bonus is 1000 per fuel step of fuelCellHeight left: fuel at half of maxFuel with
            // a fuelCellHeight of 8 gives 4, so 4000 is added.
            Game.levelScore += 1000 * ((fuel * Constants.fuelCellHeight) / (Constants.maxFuel));
            Game.totalScore += Game.levelScore;
            Game.state = 18;
            stateChanged = true;
            savedScore = finishScore;
        }
        if (running && Game.state == 18) {
            finishTicks++;
            if (finishTicks % Constants.ticksPerSecond == 0) {
                finishScore++;
            }
        }
    }

    /**
     * Five one-pixel columns in the current colour around the car's x, the outer ones shorter, and
     * shortened further by the shake offset while shaking. A respawning car is drawn only on
     * counts not divisible by 3, so it blinks.
     */
    public void drawPlayerTrail(Actor actor, Graphics graphics) {

        int j = 0;
        if (actor.active || (actor.respawnTimer % 3) != 0) {
            j = (actor.speed != 0 && actor.shaking) ? actor.shakeY : 0;
            graphics.fillRect((actor.x + actor.shakeX - 2), actor.y + actor.shakeY + 3, 1, Constants.playerHeight - 4 - j);
            graphics.fillRect((actor.x + actor.shakeX - 1), actor.y + actor.shakeY + 2, 1, Constants.playerHeight - 2 - j);
            graphics.fillRect((actor.x + actor.shakeX), actor.y + actor.shakeY + 1, 1, Constants.playerHeight - 2 - j);
            graphics.fillRect((actor.x + actor.shakeX + 1), actor.y + actor.shakeY + 2, 1, Constants.playerHeight - 2 - j);
            graphics.fillRect((actor.x + actor.shakeX + 2), actor.y + actor.shakeY + 3, 1, Constants.playerHeight - 4 - j);
        }
    }

    /**
     * Same shape for an enemy, with the middle column starting one pixel lower.
     */
    public void drawEnemyTrail(GameRecord enemy, Graphics graphics) {

        int j = 0;
        if (enemy.active || (enemy.respawnTimer % 3) != 0) {
            j = enemy.speed != 0 && enemy.shaking ? enemy.shakeY : 0;
            graphics.fillRect((enemy.x + enemy.shakeX - 2), enemy.y + enemy.shakeY + 3, 1, Constants.playerHeight - 4 - j);
            graphics.fillRect((enemy.x + enemy.shakeX - 1), enemy.y + enemy.shakeY + 2, 1, Constants.playerHeight - 2 - j);
            graphics.fillRect(enemy.x + enemy.shakeX, enemy.y + enemy.shakeY + 2, 1, Constants.playerHeight - 2 - j);
            graphics.fillRect(enemy.x + enemy.shakeX + 1, enemy.y + enemy.shakeY + 2, 1, Constants.playerHeight - 2 - j);
            graphics.fillRect(enemy.x + enemy.shakeX + 2, enemy.y + enemy.shakeY + 3, 1, Constants.playerHeight - 4 - j);
        }
    }

    /**
     * Start panel centred on screen, with its positions written to shared Constants fields. Ticks
     * 10 to 14 show one red light, 15 to 24 two, 25 to 35 three, and 35 to 40 three green ones,
     * drawn over the red at tick 35. Above it go the level title and the subtitle for the level
     * pair.
     */
    public void drawCountdown(Graphics graphics) {

        Constants.countdownX = ((Game.screenWidth - Constants.countdownWidth) >> 1);
        Constants.countdownY = (Game.screenHeight - Constants.countdownHeight) >> 1;
        Constants.lightsX = (Constants.countdownX + 7);
        Constants.lightsY = Constants.countdownY + 10;

        Game.renderer.drawRegion(graphics, panelImage, Constants.countdownX, Constants.countdownY, Constants.countdownSrcX, Constants.countdownSrcY, panelImage.getWidth(), Constants.countdownHeight, 0, 1);
        if (countdownTicks >= 10 && countdownTicks < 15) {
            Game.renderer.drawRegion(graphics, panelImage, Constants.lightsX, Constants.lightsY, Constants.redLightSrcX, Constants.redLightSrcY, Constants.redLightWidth, Constants.lightSize, 0, 1);
        } else if (countdownTicks >= 15 && countdownTicks < 25) {
            Game.renderer.drawRegion(graphics, panelImage, Constants.lightsX, Constants.lightsY, Constants.redLightSrcX, Constants.redLightSrcY, Constants.redLightWidth, Constants.lightSize, 0, 1);
            Game.renderer.drawRegion(graphics, panelImage, Constants.lightsX + Constants.lightGap + Constants.lightSize, Constants.lightsY, Constants.redLightSrcX, Constants.redLightSrcY, Constants.redLightWidth, Constants.lightSize, 0, 1);
        }
        if (countdownTicks >= 25 && countdownTicks <= 35) {
            Game.renderer.drawRegion(graphics, panelImage, Constants.lightsX, Constants.lightsY, Constants.redLightSrcX, Constants.redLightSrcY, Constants.redLightWidth, Constants.lightSize, 0, 1);
            Game.renderer.drawRegion(graphics, panelImage, Constants.lightsX + Constants.lightGap + Constants.lightSize, Constants.lightsY, Constants.redLightSrcX, Constants.redLightSrcY, Constants.redLightWidth, Constants.lightSize, 0, 1);
            Game.renderer.drawRegion(graphics, panelImage, Constants.lightsX + ((Constants.lightGap + Constants.lightSize) << 1), Constants.lightsY, Constants.redLightSrcX, Constants.redLightSrcY, Constants.redLightWidth, Constants.lightSize, 0, 1);
        }
        if (countdownTicks >= 35 && countdownTicks <= 40) {
            Game.renderer.drawRegion(graphics, panelImage, Constants.lightsX, Constants.lightsY, Constants.greenLightSrcX, Constants.greenLightSrcY, Constants.greenLightWidth, Constants.lightSize, 0, 1);
            Game.renderer.drawRegion(graphics, panelImage, Constants.lightsX + Constants.lightGap + Constants.lightSize, Constants.lightsY, Constants.greenLightSrcX, Constants.greenLightSrcY, Constants.greenLightWidth, Constants.lightSize, 0, 1);
            Game.renderer.drawRegion(graphics, panelImage, Constants.lightsX + ((Constants.lightGap + Constants.lightSize) << 1), Constants.lightsY, Constants.greenLightSrcX, Constants.greenLightSrcY, Constants.greenLightWidth, Constants.lightSize, 0, 1);
        }
        context.textRenderer.setGlyphs(context.menuFont);
        int lineH = context.textRenderer.textHeight("A") + (context.textRenderer.textHeight("A") >> 2);
        context.textRenderer.drawString(graphics, context.strings.get(63) + " " + Game.levelNumber, Game.screenWidth >> 1, Constants.countdownY - ((panelImage.getWidth() - Game.footerImage.getHeight()) >> 1), Graphics.TOP | Graphics.HCENTER);
        switch (Game.levelNumber) {

            case 1:
            case 6: {
                context.textRenderer.drawString(graphics, context.strings.get(3), Game.screenWidth >> 1, Constants.countdownY - ((panelImage.getWidth() - Game.footerImage.getHeight()) >> 1) + lineH, Graphics.TOP | Graphics.HCENTER);
            }
            break;
            case 2:
            case 7: {
                context.textRenderer.drawString(graphics, context.strings.get(4), Game.screenWidth >> 1, Constants.countdownY - ((panelImage.getWidth() - Game.footerImage.getHeight()) >> 1) + lineH, Graphics.TOP | Graphics.HCENTER);
            }
            break;
            case 3:
            case 8: {
                context.textRenderer.drawString(graphics, context.strings.get(5), Game.screenWidth >> 1, Constants.countdownY - ((panelImage.getWidth() - Game.footerImage.getHeight()) >> 1) + lineH, Graphics.TOP | Graphics.HCENTER);
            }
            break;
            case 4:
            case 9: {
                context.textRenderer.drawString(graphics, context.strings.get(6), Game.screenWidth >> 1, Constants.countdownY - ((panelImage.getWidth() - Game.footerImage.getHeight()) >> 1) + lineH, Graphics.TOP | Graphics.HCENTER);
            }
            break;
            case 5:
            case 10: {
                context.textRenderer.drawString(graphics, context.strings.get(7), Game.screenWidth >> 1, Constants.countdownY - ((panelImage.getWidth() - Game.footerImage.getHeight()) >> 1) + lineH, Graphics.TOP | Graphics.HCENTER);
            }
            break;
        }
    }

    /**
     * Reorders rankOrder by progress, largest first: each slot's progress is looked up (distance
     * for the player, enemyDistances for enemies) and a slot is exchanged with a later one, ids
     * and scores together, whenever the later one is strictly ahead. Runs on every drawn race
     * frame.
     */
    public void sortRanks() {

        int score[] = new int[Constants.racerCount];
        for (int j = 0; j < Constants.racerCount; j++) {
            score[j] = rankOrder[j] == Constants.playerId ? distance : enemyDistances[rankOrder[j]];
        }
        for (int i = 0; i < Constants.racerCount; i++) {
            for (int j = Constants.racerCount - 1; j > i; j--) {
                if (score[i] < score[j]) {
                    int i1 = score[i];
                    score[i] = score[j];
                    score[j] = i1;
                    i1 = rankOrder[i];
                    rankOrder[i] = rankOrder[j];
                    rankOrder[j] = i1;
                }
            }
        }
    }

    /**
     * The player sprite comes from the sprite sheet column of the chosen car. During a moving dash
     * the flame is drawn at the car's bottom edge using the current spriteDefs frame, which then
     * advances 0, 1, 2 and alternates 2 and 3.
     */
    public void drawPlayer(Graphics graphics) {

        if (player.active || (player.respawnTimer % 3) != 0) {
            Game.renderer.drawRegion(graphics, spriteSheet, player.x + Constants.screenOffsetX, player.y, Constants.playerSrcX + (Game.selectedCar) * Constants.playerWidth, Constants.playerSrcY, Constants.playerWidth, Constants.playerHeight, 0, 1);
            if (dashing && player.speed != 0) {
                Game.renderer.drawRegion(graphics, dashEffect, (player.x + Constants.screenOffsetX + spriteDefs[effectFrame].offsetX), (player.y + player.height + spriteDefs[effectFrame].offsetY), spriteDefs[effectFrame].srcX, spriteDefs[effectFrame].srcY, spriteDefs[effectFrame].width, spriteDefs[effectFrame].height, 0, 1);
                Game.renderer.drawRegion(graphics, dashEffect, (player.x + Constants.screenOffsetX + spriteDefs[effectFrame].offsetX), (player.y + player.height + spriteDefs[effectFrame].offsetY), spriteDefs[effectFrame].srcX, spriteDefs[effectFrame].srcY, spriteDefs[effectFrame].width, spriteDefs[effectFrame].height, 0, 1);
                if (effectFrame == 2) {
                    effectFrame = 3;
                } else if (effectFrame == 3) {
                    effectFrame = 2;
                } else if (effectFrame < 2) {
                    effectFrame++;
                }
            }
        }
    }

    /**
     * Draws visible enemies that are active or on a blink-on count; the sprite columns skip the
     * chosen car, as in drawProgress.
     */
    public void drawEnemies(Graphics graphics) {

        for (int j = 0; j < Constants.enemyCount; j++) {
            if (enemies[j].visible && (enemies[j].active || (enemies[j].respawnTimer % 3) != 0)) {
                if (Game.selectedCar != j) {
                    if (j > Game.selectedCar) {
                        Game.renderer.drawRegion(graphics, spriteSheet, enemies[j].x + Constants.screenOffsetX, enemies[j].y, Constants.enemySrcX + (j + 1) * Constants.enemyWidth, Constants.enemySrcY, Constants.enemyWidth, Constants.enemyHeight, 0, 1);
                    } else {
                        Game.renderer.drawRegion(graphics, spriteSheet, enemies[j].x + Constants.screenOffsetX, enemies[j].y, Constants.enemySrcX + (j) * Constants.enemyWidth, Constants.enemySrcY, Constants.enemyWidth, Constants.enemyHeight, 0, 1);
                    }
                } else {
                    Game.renderer.drawRegion(graphics, spriteSheet, enemies[j].x + Constants.screenOffsetX, enemies[j].y, Constants.enemySrcX + (j + 1) * Constants.enemyWidth, Constants.enemySrcY, Constants.enemyWidth, Constants.enemyHeight, 0, 1);
                }
            }
        }
    }

    /**
     * Scrolls and draws the road and everything on it. In a race the world scrolls down by the
     * player's speed until the line; after it the world stops and the car moves up the screen.
     * Lines, pickups and the level's hazard type follow, and road blocks are checked for enemies
     * before the player.
     */
    public void drawTrack(Graphics graphics) {

        if (Game.state == 4) {
            if (distance < Constants.trackLength) {
                worldOffset += player.speed;
            } else {
                player.y -= player.speed;
            }
            scrollOffset = 0;
        }
        drawTiles(graphics, scrollOffset, worldOffset);

        // The finish line appears in the last screenful of the track; the start line is drawn
        // until the player has gone half a screen.
        Constants.finishLineStart = (Constants.trackLength - Game.screenHeight);
        if (distance >= Constants.finishLineStart) {
            drawFinishLine(graphics);
        }
        if (distance < (Game.screenHeight >> 1)) {
            drawStartLine(graphics);
        }
        drawFuelPickups(graphics);
        drawNitroPickups(graphics);
        // Level hazards: spikes on levels 1, 5, 6 and 10, saws on 2, 4, 7 and 9, obstacles on 3
        // and 8, matching what resetRace creates.
        switch (Game.levelNumber) {

            case 1:
            case 6:
            case 5:
            case 10:
                drawSpikes(graphics);
                break;

            case 4:
            case 9:
            case 2:
            case 7:
                drawSaws(graphics);
                break;

            case 3:
            case 8:
                drawObstacles(graphics);
                break;
        }
        for (int j = 0; j < Constants.enemyCount; j++) {
            drawHazardsForEnemy(enemies[j], graphics);
        }
        drawHazardsForPlayer(player, graphics);
    }

    /**
     * Shake offset step keyed to the countdown timer. From a full timer down to half, even counts
     * move both offsets by -shakeStep; below half, even counts move them back. With shakeDuration
     * 8 and step 1, counts 8, 6 and 4 give -3 and count 2 gives +1, leaving -2 until update clears
     * it at 0.
     */
    public void shakePlayer(Actor actor, int x, int y) {

        if (actor.shakeTimer >= Constants.shakeDuration / 2) {
            if (actor.shakeTimer % 2 == 0) {
                actor.shakeX -= Constants.shakeStep;
                if (actor.shakeTimer % 2 == 0) {
                    actor.shakeY -= Constants.shakeStep;
                }
            }
        } else if (actor.shakeTimer < Constants.shakeDuration / 2) {
            if (actor.shakeTimer % 2 == 0) {
                actor.shakeX += Constants.shakeStep;
                if (actor.shakeTimer % 2 == 0) {
                    actor.shakeY += Constants.shakeStep;
                }
            }
        }
    }

    public void shakeEnemy(GameRecord actor, int x, int y) {

        if (actor.shakeTimer >= Constants.shakeDuration / 2) {
            if (actor.shakeTimer % 2 == 0) {
                actor.shakeX -= Constants.shakeStep;
                if (actor.shakeTimer % 2 == 0) {
                    actor.shakeY -= Constants.shakeStep;
                }
            }
        } else if (actor.shakeTimer < Constants.shakeDuration / 2) {
            if (actor.shakeTimer % 2 == 0) {
                actor.shakeX += Constants.shakeStep;
                if (actor.shakeTimer % 2 == 0) {
                    actor.shakeY += Constants.shakeStep;
                }
            }
        }
    }

    /**
     * While running, each road block whose screen y lies between speed pixels above the top edge
     * and the bottom edge is marked visible, and the actor is tested against the block's middle
     * row. A shake in progress continues without overlap, and each tick of an ongoing shake costs
     * 1 speed; at 0 the car stops and the offsets clear. The last block in view decides shaking.
     */
    public void drawHazardsForPlayer(Actor actor, Graphics graphics) {

        for (int j = 0; j < Constants.activeHazards; j++) {
            if (running) {
                // View test in world y: -worldOffset is the world y at the top of the screen.
                if (hazardBlocks[j].worldY >= -worldOffset - actor.speed && hazardBlocks[j].worldY < -worldOffset + Game.screenHeight) {
                    hazardBlocks[j].visible = true;
                    actor.shaking = actorOverlaps(actor, hazardBlocks[j].x, hazardBlocks[j].worldY, hazardImage.getWidth(), hazardBlocks[j].height);
                    if (!actor.shaking && actor.shakeTimer != Constants.shakeDuration) {
                        actor.shaking = true;
                    }
                    if ((actor.shaking && actor.shakeTimer != Constants.shakeDuration)) {
                        actor.speed--;
                        if (actor.speed <= 0) {
                            actor.speed = 0;
                            actor.shakeX = 0;
                            actor.shakeY = 0;
                        }
                    }

                    Game.renderer.drawRegion(graphics, hazardImage, Constants.screenOffsetX + hazardBlocks[j].x, worldOffset + hazardBlocks[j].worldY, 0, 0, hazardImage.getWidth(), hazardBlocks[j].height, 0, 1);
                } else {
                    hazardBlocks[j].visible = false;
                }
            }
        }
    }

    /**
     * Enemy form; an enemy slowed to 0 restarts at baseEnemySpeed, so blocks never stop it.
     */
    public void drawHazardsForEnemy(GameRecord actor, Graphics graphics) {

        for (int i = 0; i < Constants.activeHazards; i++) {
            if (running) {
                if (hazardBlocks[i].worldY >= -worldOffset - actor.speed && hazardBlocks[i].worldY < -worldOffset + Game.screenHeight) {
                    hazardBlocks[i].visible = true;
                    actor.shaking = enemyOverlaps(actor, hazardBlocks[i].x, hazardBlocks[i].worldY, hazardImage.getWidth(), hazardBlocks[i].height);
                    if (!actor.shaking && actor.shakeTimer != Constants.shakeDuration) {
                        actor.shaking = true;
                    }
                    if ((actor.shaking && actor.shakeTimer != Constants.shakeDuration)) {
                        actor.speed--;
                        if (actor.speed <= 0) {
                            actor.speed = Constants.baseEnemySpeed;
                            actor.shakeX = 0;
                            actor.shakeY = 0;
                        }
                    }
                    Game.renderer.drawRegion(graphics, hazardImage, Constants.screenOffsetX + hazardBlocks[i].x, worldOffset + hazardBlocks[i].worldY, 0, 0, hazardImage.getWidth(), hazardBlocks[i].height, 0, 1);
                } else {
                    hazardBlocks[i].visible = false;
                }
            }
        }
    }

    /**
     * Obstacles stop any racer whose body straddles the obstacle's bottom edge, using a test width
     * 10 pixels narrower than the image; a moving player also starts the hit flash.
     */
    public void drawObstacles(Graphics graphics) {

        for (int i = 0; i < Constants.obstacleCount; i++) {
            if (running) {
                if (obstacleBlocks[i].worldY >= -worldOffset - player.speed && obstacleBlocks[i].worldY < -worldOffset + Game.screenHeight) {
                    obstacleBlocks[i].visible = true;
                    if (playerHits(obstacleBlocks[i].x, obstacleBlocks[i].worldY, obstacleImage.getWidth() - 10, obstacleBlocks[i].height)) {
                        if (player.speed != 0) {
                            hitFlash = true;
                        }
                        player.speed = 0;
                    }
                    enemiesHit(obstacleBlocks[i].x, obstacleBlocks[i].worldY, obstacleImage.getWidth() - 10, obstacleBlocks[i].height);
                    Game.renderer.drawRegion(graphics, obstacleImage, Constants.screenOffsetX + obstacleBlocks[i].x, worldOffset + obstacleBlocks[i].worldY, 0, 0, obstacleImage.getWidth(), obstacleBlocks[i].height, 0, 1);
                } else {
                    obstacleBlocks[i].visible = false;
                }
            }
        }
    }

    /**
     * Collects nitro on any overlap and deactivates the pickup. The cap is applied after the loop,
     * so several pickups in one frame can push the count over maxNitro only until the clamp.
     */
    public void drawNitroPickups(Graphics graphics) {

        for (int i = 0; i < nitroCountTotal; i++) {
            if (nitroActors[i].active && nitroActors[i].worldY >= -worldOffset - player.speed && nitroActors[i].worldY < (-worldOffset) + Game.screenHeight) {
                if (playerTouches(nitroActors[i].x, nitroActors[i].worldY, nitroActors[i].width, nitroActors[i].height)) {
                    nitroActors[i].active = false;
                    nitroCount++;
                    System.out.println("iNitro_invent :- " + nitroCount);
                }
                Game.renderer.drawRegion(graphics, spriteSheet, Constants.screenOffsetX + nitroActors[i].x, worldOffset + nitroActors[i].worldY, Constants.nitroSrcX, Constants.nitroSrcY, nitroActors[i].width, nitroActors[i].height, 0, 1);
            }
        }
        if (nitroCount > Constants.maxNitro) {
            nitroCount = Constants.maxNitro;
        }
    }

    /**
     * Each fuel pickup adds two drain steps, 64 ticks of driving at the default interval, and fuel
     * is capped at maxFuel after the loop.
     */
    public void drawFuelPickups(Graphics graphics) {

        for (int i = 0; i < powerupCount; i++) {
            if (fuelActors[i].active && fuelActors[i].worldY >= -worldOffset - player.speed && fuelActors[i].worldY < (-worldOffset) + Game.screenHeight) {
                if (playerTouches(fuelActors[i].x, fuelActors[i].worldY, fuelActors[i].width, fuelActors[i].height)) {
                    fuelActors[i].active = false;
                    fuel += Constants.fuelDrain << 1;
                }
                Game.renderer.drawRegion(graphics, spriteSheet, Constants.screenOffsetX + fuelActors[i].x, worldOffset + fuelActors[i].worldY, Constants.fuelSrcX, Constants.fuelSrcY, fuelActors[i].width, fuelActors[i].height, 0, 1);
            }
        }
        if (fuel > Constants.maxFuel) {
            fuel = Constants.maxFuel;
        }
    }

    /**
     * Spikes use the same stop rule as obstacles, at the full spike size.
     */
    public void drawSpikes(Graphics g) {

        for (int i = 0; i < Constants.spikeCount; i++) {
            if (running) {
                if (spikeBlocks[i].worldY >= -worldOffset - player.speed && spikeBlocks[i].worldY < -worldOffset + Game.screenHeight) {
                    spikeBlocks[i].visible = true;
                    if (playerHits(spikeBlocks[i].x, spikeBlocks[i].worldY, spikeBlocks[i].width, spikeBlocks[i].height)) {
                        if (player.speed != 0) {
                            hitFlash = true;
                        }
                        player.speed = 0;
                    }
                    enemiesHit(spikeBlocks[i].x, spikeBlocks[i].worldY, spikeBlocks[i].width, spikeBlocks[i].height);
                    Game.renderer.drawRegion(g, spikeImage, Constants.screenOffsetX + spikeBlocks[i].x, worldOffset + spikeBlocks[i].worldY, 0, 0, spikeImage.getWidth(), spikeImage.getHeight(), 0, 1);
                } else {
                    spikeBlocks[i].visible = false;
                }
            }
        }
    }

    /**
     * Saws stop the player and enemies like spikes, without the hit flash.
     */
    public void drawSaws(Graphics graphics) {

        for (int i = 0; i < Constants.sawCount; i++) {
            if (running) {
                if (sawBlocks[i].worldY >= -worldOffset - player.speed && sawBlocks[i].worldY < (-worldOffset) + Game.screenHeight) {
                    sawBlocks[i].visible = true;

                    if (playerHits(sawBlocks[i].x, sawBlocks[i].worldY, sawBlocks[i].width, sawBlocks[i].height)) {
                        player.speed = 0;
                    }
                    enemiesHit(sawBlocks[i].x, sawBlocks[i].worldY, sawBlocks[i].width, sawBlocks[i].height);
                    Game.renderer.drawRegion(graphics, sawImage, Constants.screenOffsetX + sawBlocks[i].x, worldOffset + sawBlocks[i].worldY, 0, 0, sawImage.getWidth(), sawImage.getHeight(), 0, 1);
                } else {
                    sawBlocks[i].visible = false;
                }
            }
        }
    }

    /**
     * True when the player overlaps the area horizontally and the player's body straddles the
     * area's bottom edge in world y. With the area at y 100 and height 10 the edge is 110: a 20
     * pixel car at world y 105 spans 105 to 124 and hits, one at 112 does not.
     */
    public boolean playerHits(int x, int y, int width, int height) {

        if (player.x < x + width && player.x + player.width > x) {
            if (player.worldY < y + height && player.worldY + player.height - 1 > y + height) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same straddle test for each enemy, stopping every enemy that matches.
     */
    public boolean enemiesHit(int x, int y, int width, int height) {

        boolean flag = false;
        for (int j = 0; j < Constants.enemyCount; j++) {
            if (enemies[j].x < x + width && enemies[j].x + enemies[j].width > x) {
                if (enemies[j].worldY < y + height && enemies[j].worldY + enemies[j].height - 1 > y + height) {
                    enemies[j].speed = 0;
                    flag = true;
                } else {
                    flag = false;
                }
            } else {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * True when the enemy overlaps horizontally and its body straddles the area's middle row, y +
     * height / 2.
     */
    public boolean enemyOverlaps(GameRecord actor, int x, int y, int width, int height) {

        if (actor.x < x + width && actor.x + actor.width > x) {
            if (actor.worldY < y + (height >> 1) && actor.worldY + actor.height - 1 > y + (height >> 1)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Actor form of enemyOverlaps, used for the player.
     */
    public boolean actorOverlaps(Actor actor, int x, int y, int width, int height) {

        if (actor.x < x + width && actor.x + actor.width > x) {
            if (actor.worldY < y + (height >> 1) && actor.worldY + actor.height - 1 > y + (height >> 1)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Plain rectangle overlap in world y, so pickups register on any contact, unlike the edge
     * tests used for hazards.
     */
    public boolean playerTouches(int x, int y, int width, int height) {

        if (player.x < x + width && player.x + player.width > x) {
            if (player.worldY < y + height && player.worldY + player.height - 1 > y) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The start line lives in screen coordinates and moves down by the player's speed each frame
     * from where resetRace placed it.
     */
    public void drawStartLine(Graphics graphics) {

        startLine.visible = true;
        startLine.y += player.speed;
        graphics.drawImage(lineImage, startLine.x, startLine.y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The finish line starts just above the screen and moves down with the scroll until the player
     * passes the track length, then stays put.
     */
    public boolean drawFinishLine(Graphics graphics) {

        finishLine.visible = true;
        if (distance < Constants.trackLength) {
            finishLine.y += player.speed;
        }
        graphics.drawImage(lineImage, startLine.x, finishLine.y, Graphics.TOP | Graphics.LEFT);
        return false;
    }

    /**
     * Builds a fresh tileset for the level, treating level 0 as 1, and reads the map for the level
     * pair; levels n and n + 5 share a map but use tileset entries n - 1 and n + 4.
     */
    public void loadMap() {

        tileMap = new TileMap();
        if (Game.levelNumber == 0) {
            Game.levelNumber = 1;
        }
        tileMap.load(game.tileSets[Game.levelNumber - 1], null);
        switch (Game.levelNumber) {
            default:
                break;
            case 1:
            case 6:
                System.out.println("Level 01 Load");
                readMap(14336);
                break;

            case 2:
            case 7:
                System.out.println("Level 02 Load");
                readMap(15360);
                break;

            case 3:
            case 8:
                System.out.println("Level 03 Load");
                readMap(16384);
                break;

            case 4:
            case 9:
                System.out.println("Level 04 Load");
                readMap(17408);
                break;

            case 5:
            case 10:
                System.out.println("Level 05 Load");
                readMap(18432);
                break;
        }
    }

    public void readMap(int id) {

        // Reads a level map through game.input: a header ending with the marker byte 4 and one
        // byte after it, then rows as a short and a seed as an int, then two layers of rows ×
        // columns cells at two bytes per cell, the first skipped and the second the tile id. The
        // scan loop exits only with nextID equal to 4, so columns is set to 4.
        ResourceLoader.open(id);
        byte nextID = 0;
        // skip the header up to the marker byte 4
        while (nextID != 4) {
            nextID = game.input.readByte();
            if (nextID == 4) {
                game.input.readByte();
            }
        }
        columns = nextID;
        rows = game.input.readShort();
        mapSeed = game.input.readInt();

        worldWidth = columns;
        worldHeight = rows * Constants.tileHeight;
        // Foreground rows are one column wider than the data; the extra column stays 0.
        tileGrid = new short[rows][columns + 1];
        tileGridBack = new short[rows][columns];

        short maxTileValue = 0;
        int total = rows * columns;
        int j = 0;
        int k = 0;
        short dataValue;
        // Cells fill row by row: k walks the columns and wraps to the next row at columns. With
        // 300 rows and 4 columns each layer is 1200 cells, 2400 bytes.
        for (int i = 0; i < total; i++) {
            game.input.readByte();
            dataValue = (short) game.input.readByte();
            tileGrid[j][k] = dataValue;
            if (dataValue > maxTileValue) {
                maxTileValue = dataValue;
            }
            k++;
            if (k >= columns) {
                j++;
                k = 0;
            }
        }
        j = 0;
        k = 0;
        for (int i = 0; i < total; i++) {
            game.input.readByte();
            dataValue = (short) game.input.readByte();
            tileGridBack[j][k] = dataValue;
            k++;
            if (k >= columns) {
                j++;
                k = 0;
            }
        }
    }

    /**
     * Per-level geometry: pixel world size, the nitro flame frames, road bounds, lane positions
     * and the track length, then the first race reset.
     */
    public void setupWorld()
    {
        int j = 0;
        worldWidth = columns * Constants.tileWidth;
        worldHeight = rows * Constants.tileHeight;
        // Flame frames: source rectangles in dashEffect with offsets from the car's left and
        // bottom edges; frames 2 and 3 share a size and alternate while a dash lasts.
        spriteDefs[0] = new SpriteDef();
        spriteDefs[0].srcX = 0;
        spriteDefs[0].srcY = 0;
        spriteDefs[0].width = 3;
        spriteDefs[0].height = 3;
        spriteDefs[0].offsetX = 3;
        spriteDefs[0].offsetY = -1;
        spriteDefs[1] = new SpriteDef();
        spriteDefs[1].srcX = 3;
        spriteDefs[1].srcY = 0;
        spriteDefs[1].width = 5;
        spriteDefs[1].height = 7;
        spriteDefs[1].offsetX = 1;
        spriteDefs[1].offsetY = -1;
        spriteDefs[2] = new SpriteDef();
        spriteDefs[2].srcX = 8;
        spriteDefs[2].srcY = 0;
        spriteDefs[2].width = 5;
        spriteDefs[2].height = 10;
        spriteDefs[2].offsetX = 1;
        spriteDefs[2].offsetY = -1;
        spriteDefs[3] = new SpriteDef();
        spriteDefs[3].srcX = 13;
        spriteDefs[3].srcY = 0;
        spriteDefs[3].width = 5;
        spriteDefs[3].height = 10;
        spriteDefs[3].offsetX = 1;
        spriteDefs[3].offsetY = -1;
        laneWidth = (Constants.tileWidth << 1) - 4;
        if (bounds == null) {
            bounds = new Bounds();
        }
        if (player == null) {
            player = new Actor();
        }
        bounds.left = Constants.tileWidth + 2;
        bounds.top = 0;
        bounds.width = laneWidth;
        // Lanes split the road width into quarters, one pixel in from each quarter start: with
        // tileWidth 16, laneWidth is 28, bounds.left is 18 and laneX is 19, 26, 33 and 40.
        for (int i = 0; i < Constants.laneCount; i++) {
            laneX[i] = bounds.left + ((i * laneWidth) >> 2) + 1;
        }
        // The track length leaves one and a half screens plus cruiseSpeed of map beyond the line:
        // with 300 rows of 16 pixels, a 208 pixel screen and cruiseSpeed 10, 4800 - 322 = 4478.
        int screenY = Game.screenHeight + Constants.cruiseSpeed + (Game.screenHeight >> 1);
        Constants.trackLength = (Constants.mapRows * Constants.tileHeight) - screenY;
        finishScore = 0;
        savedScore = 0;
        resetRace();
    }

    /**
     * Resets the level for a new attempt: clock, scroll, player, the three enemies, lines, input,
     * fuel, nitro, ranks, road blocks, level hazards and pickups. It reads image sizes, so
     * loadImages must have run in state 4 first.
     */
    public void resetRace() {

        frameCount = 0;
        scrollOffset = 0;
        // Puts the map's bottom at the screen's bottom; worldOffset then rises toward 0 as the
        // player drives.
        worldOffset = -(worldHeight - Game.screenHeight);
        scrollEnabled = true;
        hitFlash = false;
        hitFlashTimer = 0;
        player.width = Constants.playerWidth;
        player.height = Constants.playerHeight;
        // The player starts in lane 0 one tile above the bottom; the enemies start on the same row
        // in lanes 1 to 3.
        player.x = laneX[0];
        player.y = Game.screenHeight - Constants.tileHeight - 1;
        player.speed = 0;
        distance = 0;
        player.worldY = worldHeight - Constants.tileHeight - 1;
        for (int i = 0; i < Constants.enemyCount; i++) {
            enemies[i] = new GameRecord();
            enemies[i].width = Constants.enemyWidth;
            enemies[i].height = Constants.enemyHeight;
            enemies[i].lane = i;
            // Enemies 0, 1 and 2 change lanes every 800, 900 and 1000 pixels of progress.
            enemies[i].laneChangeInterval = 800 + (i * 100);
            enemies[i].speed = 0;
            if (i >= 0) {
                enemies[i].x = laneX[i + 1];
                enemies[i].lane = i + 1;
            }
            enemies[i].y = player.y;
            enemyDistances[i] = 0;
            enemies[i].visible = true;
            enemies[i].active = true;
            enemies[i].laneChangeCount = 0;
            enemies[i].changingLane = false;
            enemies[i].worldY = player.worldY;
        }
        thrustTimer = 0;
        if (finishLine == null) {
            finishLine = new Actor();
        }
        finishLine.x = (Game.screenHeight - lineImage.getWidth()) >> 1;
        finishLine.y = -lineImage.getHeight();
        finishLine.width = laneWidth + 8;
        finishLine.height = 5;
        if (startLine == null) {
            startLine = new Actor();
        }
        startLine.x = (Game.screenWidth - lineImage.getWidth()) >> 1;
        startLine.y = (Game.screenHeight - Constants.tileHeight - 5);
        startLine.width = (laneWidth) + 8;
        startLine.height = 5;
        player.active = true;
        running = false;
        steerCommand = 0;
        countdownTicks = 0;
        fuelDrainInterval = 30;
        fuel = Constants.maxFuel;
        fuelTimer = 0;
        Constants.nitroBoost = 0;
        dashTimer = 0;
        nitroCount = 0;
        finishTicks = 0;
        // Player first, then enemies 0 to 2; sortRanks reorders from here.
        rankOrder[0] = Constants.playerId;
        rankOrder[1] = 0;
        rankOrder[2] = 1;
        rankOrder[3] = 2;

        // Road blocks: x random between lanes 1 and 2, world y starting 97 tiles above the map
        // bottom less 12 pixels, and one screen height further up for each next block.
        for (int i = 0; i < Constants.activeHazards; i++) {
            hazardBlocks[i] = new Block();
            hazardBlocks[i].x = Game.randomBetween(laneX[1], laneX[2]);
            hazardBlocks[i].y = Game.screenHeight >> 1;
            hazardBlocks[i].width = hazardImage.getWidth();
            hazardBlocks[i].height = hazardImage.getHeight();
            hazardBlocks[i].worldY = worldHeight - 97 * Constants.tileHeight - Game.screenHeight * i - 12;
            hazardBlocks[i].visible = false;
        }

        // Level hazards start 227 tiles above the map bottom and are spaced one screen height
        // apart; this switch must agree with the one in drawTrack.
        switch (Game.levelNumber) {
            case 1:
            case 6:
                for (int i = 0; i < Constants.spikeCount; i++) {
                    spikeBlocks[i] = new Block();
                    spikeBlocks[i].x = Game.randomBetween(laneX[1], laneX[2]);
                    spikeBlocks[i].y = Game.screenHeight >> 1;
                    spikeBlocks[i].width = spikeImage.getWidth();
                    spikeBlocks[i].height = spikeImage.getHeight();
                    spikeBlocks[i].worldY = worldHeight - 227 * Constants.tileHeight - Game.screenHeight * i - 12;
                    spikeBlocks[i].visible = false;
                }
                break;
            case 2:
            case 7:
                for (int i = 0; i < Constants.sawCount; i++) {
                    sawBlocks[i] = new Block();
                    sawBlocks[i].x = Game.randomBetween(laneX[1], laneX[2]);
                    sawBlocks[i].y = Game.screenHeight >> 1;
                    sawBlocks[i].width = sawImage.getWidth();
                    sawBlocks[i].height = sawImage.getHeight();
                    sawBlocks[i].worldY = worldHeight - 227 * Constants.tileHeight - Game.screenHeight * i - 12;
                    sawBlocks[i].visible = false;
                }
                break;
            case 3:
            case 8:
                for (int i = 0; i < Constants.obstacleCount; i++) {
                    obstacleBlocks[i] = new Block();
                    obstacleBlocks[i].x = Game.randomBetween(laneX[1], laneX[2]);
                    obstacleBlocks[i].y = Game.screenHeight >> 1;
                    obstacleBlocks[i].width = obstacleImage.getWidth();
                    obstacleBlocks[i].height = obstacleImage.getHeight();
                    obstacleBlocks[i].worldY = worldHeight - 227 * Constants.tileHeight - Game.screenHeight * i - 12;
                    obstacleBlocks[i].visible = false;
                }
                break;
            case 4:
            case 9:
                for (int i = 0; i < Constants.spikeCount; i++) {
                    sawBlocks[i] = new Block();
                    sawBlocks[i].x = Game.randomBetween(laneX[1], laneX[2]);
                    sawBlocks[i].y = Game.screenHeight >> 1;
                    sawBlocks[i].width = sawImage.getWidth();
                    sawBlocks[i].height = sawImage.getHeight();
                    sawBlocks[i].worldY = worldHeight - 227 * Constants.tileHeight - Game.screenHeight * i - 12;
                    sawBlocks[i].visible = false;
                }
                break;
            case 5:
            case 10:
                for (int i = 0; i < Constants.spikeCount; i++) {
                    spikeBlocks[i] = new Block();
                    spikeBlocks[i].x = Game.randomBetween(laneX[1], laneX[2]);
                    spikeBlocks[i].y = Game.screenHeight >> 1;
                    spikeBlocks[i].width = spikeImage.getWidth();
                    spikeBlocks[i].height = spikeImage.getHeight();
                    spikeBlocks[i].worldY = worldHeight - 227 * Constants.tileHeight - Game.screenHeight * i - 12;
                    spikeBlocks[i].visible = false;
                }
                break;
        }

        // fuel and nitro pickups
        int i = 0;
        // Pickups are placed at fixed lanes and at fixed tile counts before trackLength in world
        // y; all start active and are only drawn and collected while in view.
        switch (Game.levelNumber) {

            case 1:
            case 6:
                powerupCount = 7;
                for (i = 0; i < powerupCount; i++) {
                    fuelActors[i] = new Actor();
                    fuelActors[i].y = 0;
                    fuelActors[i].speed = 0;
                    fuelActors[i].width = Constants.fuelWidth;
                    fuelActors[i].height = Constants.fuelHeight;
                    fuelActors[i].active = true;
                }
                fuelActors[0].x = laneX[1];
                fuelActors[0].worldY = Constants.trackLength - 9 * Constants.tileHeight;
                fuelActors[1].x = laneX[0] + 10;
                fuelActors[1].worldY = Constants.trackLength - 160 * Constants.tileHeight;
                fuelActors[2].x = laneX[0] + 10;
                fuelActors[2].worldY = Constants.trackLength - 145 * Constants.tileHeight;
                fuelActors[3].x = laneX[3];
                fuelActors[3].worldY = Constants.trackLength - 171 * Constants.tileHeight;
                fuelActors[4].x = laneX[3] + 1;
                fuelActors[4].worldY = Constants.trackLength - 212 * Constants.tileHeight;
                fuelActors[5].x = laneX[3] + 1;
                fuelActors[5].worldY = Constants.trackLength - 243 * Constants.tileHeight;
                fuelActors[6].x = laneX[3] + 1;
                fuelActors[6].worldY = Constants.trackLength - 281 * Constants.tileHeight;

                nitroCountTotal = 5;
                for (i = 0; i < nitroCountTotal; i++) {
                    nitroActors[i] = new Actor();
                    nitroActors[i].y = 0;
                    nitroActors[i].speed = 0;
                    nitroActors[i].width = Constants.nitroWidth;
                    nitroActors[i].height = Constants.nitroHeight;
                    nitroActors[i].active = true;
                }
                nitroActors[0].x = laneX[3];
                nitroActors[0].worldY = Constants.trackLength - 45 * Constants.tileHeight;
                nitroActors[1].x = laneX[0];
                nitroActors[1].worldY = Constants.trackLength - 60 * Constants.tileHeight;
                nitroActors[2].x = laneX[2];
                nitroActors[2].worldY = Constants.trackLength - 183 * Constants.tileHeight;
                nitroActors[3].x = laneX[2];
                nitroActors[3].worldY = Constants.trackLength - 225 * Constants.tileHeight;
                nitroActors[4].x = laneX[0];
                nitroActors[4].worldY = Constants.trackLength - 264 * Constants.tileHeight;
                break;

            case 2:
            case 7:
                powerupCount = 7;
                for (i = 0; i < powerupCount; i++) {
                    fuelActors[i] = new Actor();
                    fuelActors[i].y = 0;
                    fuelActors[i].speed = 0;
                    fuelActors[i].width = Constants.fuelWidth;
                    fuelActors[i].height = Constants.fuelHeight;
                    fuelActors[i].active = true;
                }

                fuelActors[0].x = laneX[0] + 1;
                fuelActors[0].worldY = Constants.trackLength - 27 * Constants.tileHeight;
                fuelActors[1].x = laneX[0] + 1;
                fuelActors[1].worldY = Constants.trackLength - 82 * Constants.tileHeight;
                fuelActors[2].x = laneX[2] + 1;
                fuelActors[2].worldY = Constants.trackLength - 138 * Constants.tileHeight;
                fuelActors[3].x = laneX[0] + 1;
                fuelActors[3].worldY = Constants.trackLength - 158 * Constants.tileHeight;
                fuelActors[4].x = laneX[1] + 1;
                fuelActors[4].worldY = Constants.trackLength - 175 * Constants.tileHeight;
                fuelActors[5].x = laneX[1] + 1;
                fuelActors[5].worldY = Constants.trackLength - 215 * Constants.tileHeight;
                fuelActors[6].x = laneX[0] + 1;
                fuelActors[6].worldY = Constants.trackLength - 255 * Constants.tileHeight;

                // nitro info
                nitroCountTotal = 5;
                for (i = 0; i < nitroCountTotal; i++) {
                    nitroActors[i] = new Actor();
                    nitroActors[i].y = 0;
                    nitroActors[i].speed = 0;
                    nitroActors[i].width = Constants.nitroWidth;
                    nitroActors[i].height = Constants.nitroHeight;
                    nitroActors[i].active = true;
                }
                nitroActors[0].x = laneX[3];
                nitroActors[0].worldY = Constants.trackLength - 27 * Constants.tileHeight;
                nitroActors[1].x = laneX[1];
                nitroActors[1].worldY = Constants.trackLength - 126 * Constants.tileHeight;
                nitroActors[2].x = laneX[2];
                nitroActors[2].worldY = Constants.trackLength - 176 * Constants.tileHeight;
                nitroActors[3].x = laneX[3];
                nitroActors[3].worldY = Constants.trackLength - 239 * Constants.tileHeight;
                nitroActors[4].x = laneX[3];
                nitroActors[4].worldY = Constants.trackLength - 282 * Constants.tileHeight;

                break;

            case 3:
            case 8:
                powerupCount = 7;
                for (i = 0; i < powerupCount; i++) {
                    fuelActors[i] = new Actor();
                    fuelActors[i].y = 0;
                    fuelActors[i].speed = 0;
                    fuelActors[i].width = Constants.fuelWidth;
                    fuelActors[i].height = Constants.fuelHeight;
                    fuelActors[i].active = true;
                }

                fuelActors[0].x = laneX[2] + 1;
                fuelActors[0].worldY = Constants.trackLength - 35 * Constants.tileHeight;
                fuelActors[1].x = laneX[3] + 1;
                fuelActors[1].worldY = Constants.trackLength - 107 * Constants.tileHeight;
                fuelActors[2].x = laneX[3] + 1;
                fuelActors[2].worldY = Constants.trackLength - 170 * Constants.tileHeight;
                fuelActors[3].x = laneX[0] + 1;
                fuelActors[3].worldY = Constants.trackLength - 240 * Constants.tileHeight;
                fuelActors[4].x = laneX[1] + 1;
                fuelActors[4].worldY = Constants.trackLength - 248 * Constants.tileHeight;
                fuelActors[5].x = laneX[0] + 1;
                fuelActors[5].worldY = Constants.trackLength - 281 * Constants.tileHeight;

                // nitro info
                nitroCountTotal = 5;
                for (i = 0; i < nitroCountTotal; i++) {
                    nitroActors[i] = new Actor();
                    nitroActors[i].y = 0;
                    nitroActors[i].speed = 0;
                    nitroActors[i].width = Constants.nitroWidth;
                    nitroActors[i].height = Constants.nitroHeight;
                    nitroActors[i].active = true;
                }
                nitroActors[0].x = laneX[0];
                nitroActors[0].worldY = Constants.trackLength - 60 * Constants.tileHeight;
                nitroActors[1].x = laneX[0];
                nitroActors[1].worldY = Constants.trackLength - 150 * Constants.tileHeight;
                nitroActors[2].x = laneX[0];
                nitroActors[2].worldY = Constants.trackLength - 200 * Constants.tileHeight;
                nitroActors[3].x = laneX[3];
                nitroActors[3].worldY = Constants.trackLength - 214 * Constants.tileHeight;
                nitroActors[4].x = laneX[3];
                nitroActors[4].worldY = Constants.trackLength - 283 * Constants.tileHeight;
                break;

            case 4:
            case 9:
                powerupCount = 7;
                for (i = 0; i < powerupCount; i++) {
                    fuelActors[i] = new Actor();
                    fuelActors[i].y = 0;
                    fuelActors[i].speed = 0;
                    fuelActors[i].width = Constants.fuelWidth;
                    fuelActors[i].height = Constants.fuelHeight;
                    fuelActors[i].active = true;
                }

                fuelActors[0].x = laneX[2] + 1;
                fuelActors[0].worldY = Constants.trackLength - 35 * Constants.tileHeight;
                fuelActors[1].x = laneX[3] + 1;
                fuelActors[1].worldY = Constants.trackLength - 107 * Constants.tileHeight;
                fuelActors[2].x = laneX[3] + 1;
                fuelActors[2].worldY = Constants.trackLength - 170 * Constants.tileHeight;
                fuelActors[3].x = laneX[0] + 1;
                fuelActors[3].worldY = Constants.trackLength - 240 * Constants.tileHeight;
                fuelActors[4].x = laneX[1] + 1;
                fuelActors[4].worldY = Constants.trackLength - 248 * Constants.tileHeight;
                fuelActors[5].x = laneX[0] + 1;
                fuelActors[5].worldY = Constants.trackLength - 281 * Constants.tileHeight;

                nitroCountTotal = 5;
                for (i = 0; i < nitroCountTotal; i++) {
                    nitroActors[i] = new Actor();
                    nitroActors[i].y = 0;
                    nitroActors[i].speed = 0;
                    nitroActors[i].width = Constants.nitroWidth;
                    nitroActors[i].height = Constants.nitroHeight;
                    nitroActors[i].active = true;
                }
                nitroActors[0].x = laneX[0];
                nitroActors[0].worldY = Constants.trackLength - 60 * Constants.tileHeight;
                nitroActors[1].x = laneX[0];
                nitroActors[1].worldY = Constants.trackLength - 122 * Constants.tileHeight;
                nitroActors[2].x = laneX[0];
                nitroActors[2].worldY = Constants.trackLength - 200 * Constants.tileHeight;
                nitroActors[3].x = laneX[3];
                nitroActors[3].worldY = Constants.trackLength - 214 * Constants.tileHeight;
                nitroActors[4].x = laneX[3];
                nitroActors[4].worldY = Constants.trackLength - 253 * Constants.tileHeight;
                break;

            case 5:
            case 10:
                powerupCount = 7;
                for (i = 0; i < powerupCount; i++) {
                    fuelActors[i] = new Actor();
                    fuelActors[i].y = 0;
                    fuelActors[i].speed = 0;
                    fuelActors[i].width = Constants.fuelWidth;
                    fuelActors[i].height = Constants.fuelHeight;
                    fuelActors[i].active = true;
                }

                fuelActors[0].x = laneX[2] + 1;
                fuelActors[0].worldY = Constants.trackLength - 35 * Constants.tileHeight;
                fuelActors[1].x = laneX[3] + 1;
                fuelActors[1].worldY = Constants.trackLength - 107 * Constants.tileHeight;
                fuelActors[2].x = laneX[3] + 1;
                fuelActors[2].worldY = Constants.trackLength - 170 * Constants.tileHeight;
                fuelActors[3].x = laneX[0] + 1;
                fuelActors[3].worldY = Constants.trackLength - 235 * Constants.tileHeight;
                fuelActors[4].x = laneX[1] + 1;
                fuelActors[4].worldY = Constants.trackLength - 248 * Constants.tileHeight;
                fuelActors[5].x = laneX[0] + 1;
                fuelActors[5].worldY = Constants.trackLength - 281 * Constants.tileHeight;

                nitroCountTotal = 5;
                for (i = 0; i < nitroCountTotal; i++) {
                    nitroActors[i] = new Actor();
                    nitroActors[i].y = 0;
                    nitroActors[i].speed = 0;
                    nitroActors[i].width = Constants.nitroWidth;
                    nitroActors[i].height = Constants.nitroHeight;
                    nitroActors[i].active = true;
                }
                nitroActors[0].x = laneX[0];
                nitroActors[0].worldY = Constants.trackLength - 60 * Constants.tileHeight;
                nitroActors[1].x = laneX[0];
                nitroActors[1].worldY = Constants.trackLength - 192 * Constants.tileHeight;
                nitroActors[2].x = laneX[0];
                nitroActors[2].worldY = Constants.trackLength - 200 * Constants.tileHeight;
                nitroActors[3].x = laneX[3];
                nitroActors[3].worldY = Constants.trackLength - 214 * Constants.tileHeight;
                nitroActors[4].x = laneX[3];
                nitroActors[4].worldY = Constants.trackLength - 255 * Constants.tileHeight;
                break;
        }
        // finishScore is zeroed again for the new attempt.
        finishScore = 0;
    }

    /**
     * Draws the visible part of the tile map; i is the horizontal offset and j the vertical one.
     * Rows run from one above the map row at the screen top to eight below it, at most nine rows.
     * With worldOffset -4000 and 16 pixel tiles the top row is 250, rows 249 to 257 are drawn, and
     * row 249 lands at y -16.
     */
    public void drawTiles(Graphics graphics, int i, int j) {

        int l = 0;
        int i1 = 0;
        int j1 = 0;
        int k1;
        int i3;
        int k = 0;
        // k shifts columns left by one tile width so column c is drawn at c × tileWidth; it
        // differs only when i is at or beyond -tileWidth.
        if (i > -Constants.tileWidth) {
            k = -Constants.tileWidth;
        } else {
            k = i;
        }
        if (i < 0) {
            l = -(i / Constants.tileWidth);
        }
        int j2 = 1;
        if (j < 0) {
            j2 = -(j / Constants.tileHeight);
        }
        if (l > 1) {
            l--;
        }

        // Columns run from l across visibleColumns. The row loop below draws the last map row only
        // on screens taller than 220 pixels on levels 1 and 6 and stops one row earlier elsewhere.
        for (int k2 = l; k2 <= l + Constants.visibleColumns && k2 < worldWidth; k2++) {
            // the last visible row ends the column
            for (int tileID = j2 - 1; tileID <= j2 + 7 && tileID < worldHeight
                    && (Game.screenHeight > 220 && (Game.levelNumber == 1 || Game.levelNumber == 6) ? tileID != Constants.mapRows : tileID != Constants.mapRows - 1); tileID++) {

                // Tile id n is drawn from tileset x (n - 1) × tileWidth, so id 1 is the first
                // tile; each cell lands at its column and row times the tile size plus the
                // offsets.
                i1 = (tileGrid[tileID][k2] - 1) * Constants.tileWidth;
                j1 = 0;
                k1 = (k2 + 1) * Constants.tileWidth + k + Constants.screenOffsetX;
                i3 = tileID * Constants.tileHeight + j;
                switch (Game.levelNumber) {
                    case 1:
                    case 6:
                        Game.renderer.drawTileRegion(graphics, tileMap, k1, i3, i1, j1, Constants.tileWidth, Constants.tileHeight, 0, 1);
                        break;
                    case 2:
                    case 7:
                        Game.renderer.drawTileRegion(graphics, tileMap, k1, i3, i1, j1, Constants.tileWidth, Constants.tileHeight, 0, 1);
                        break;
                    case 3:
                    case 8:
                        Game.renderer.drawTileRegion(graphics, tileMap, k1, i3, i1, j1, Constants.tileWidth, Constants.tileHeight, 0, 1);
                        break;
                    case 4:
                    case 9:
                        Game.renderer.drawTileRegion(graphics, tileMap, k1, i3, i1, j1, Constants.tileWidth, Constants.tileHeight, 0, 1);
                        break;
                    case 5:
                    case 10:
                        Game.renderer.drawTileRegion(graphics, tileMap, k1, i3, i1, j1, Constants.tileWidth, Constants.tileHeight, 0, 1);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
