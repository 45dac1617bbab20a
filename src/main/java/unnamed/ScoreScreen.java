/*
 * Keeps a local high-score table, draws either that table or the online list fetched by
 * ScoreHolder, handles multi-tap name entry and persists progress. The table is a single row of
 * ScoreEntry slots. It is saved in record 1 together with the current level, total score and
 * unlocked level. recordScore inserts, sorts and saves, and loadScores reads the table back.
 * drawScores chooses what to show from the screen state (6 and 8 local, 7 and 9 online) and
 * Game.menuMode, and keyTyped sends a confirmed name through ScoreHolder.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScoreScreen extends BaseScreen
{
	Game game;
	public static int maxScores = 1;
	int scoreOffset = 2;
	private ScoreEntry[][] scoreBoard;
	public long totalScore = 0;
	private GameContext parentScreen;
	public String playerName = "";
	private long startTime;
	/**
	 * Holds the key code of the last digit pressed during name entry; together with startTime it
	 * detects repeated taps on one key.
	 */
	int selectedIndex = 0;
	public static int visibleRows = 5;
	GameScreen menu;
	public static boolean levelUnlocked = false;
	/**
	 * One label per slot. Both the stored name of a new entry and the drawn row label are taken
	 * from here by position.
	 */
	String[] playerNames = {"Player 1", "Player 2", "Player 3", "Player 4", "Player 5", "Player 6", "Player 7", "Player 8", "Player 9", "Player 10" };
	int nameIndex = 0;
	// set by the confirm key ('#') during name entry; keyTyped then sends the name
	public boolean confirmEntry = false;
	/**
	 * Indexed by digit; each string lists the characters that key cycles through, ending with the
	 * digit itself.
	 */
	static final String[] KEY_LETTERS = {" 0", ".1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"};
	

	public ScoreScreen(GameContext pParent, Game game)
	{
		super(pParent);
		this.parentScreen = pParent;
		if (Game.screenHeight > 290)
		{
			ScoreScreen.maxScores = 10;
		}
		else
		{
			ScoreScreen.maxScores = 10;
		}

		// Only one world row is allocated, so every level or world index used on it, including
		// Game.currentWorld, must be 0. maxScores is 10 for any screen height, which matches the
		// ten playerNames labels.
		scoreBoard = new ScoreEntry[1][ScoreScreen.maxScores];
		this.game = game;
		// Loading fills scoreBoard, so it must come after the array is created.
		loadScores();
	}

	
	
	public void startSession(long pCount)
	{
		startTime = System.currentTimeMillis();
		started = true;
		// totalScore is the value submitted online once a name is confirmed in keyTyped.
		totalScore = pCount;
		setMessage("");
		menu = new GameScreen();
	}
	
	public void recordScore(String pName, long pScore, int pLevelNumber)
	{
		boolean flag = false;
		int i = 0;
		// Walks the slots: the first empty one takes the score, and if none is empty, the last
		// slot is tested against the new score.
		for (; i < scoreBoard[pLevelNumber].length; i += 1)
		{
			if (scoreBoard[pLevelNumber][i] == null)
			{
				scoreBoard[pLevelNumber][i] = new ScoreEntry();
				// The slot's name comes from playerNames by position, not from pName.
				scoreBoard[pLevelNumber][i].name = playerNames[i];
				scoreBoard[pLevelNumber][i].score = pScore;
				GameState.menuStep = 6;
				Game.menuCursor = 0;
				System.out.println("CDefines.STATES.STATE_MENU :- " + 1);
				// Each completed insert sets the menu to step 6 and queues a switch to scene 1.
				GameScreen.sceneManager.queueSwitch(1, true);
				levelUnlocked = true;
				flag = true;
				break;
			}
			else if (i == scoreBoard[pLevelNumber].length - 1)
			{
				// table is full: the last slot is replaced only by a higher score
				if (scoreBoard[pLevelNumber][i].score < pScore)
				{
					scoreBoard[pLevelNumber][i].name = playerNames[i];
					scoreBoard[pLevelNumber][i].score = pScore;
				}
				GameState.menuStep = 6;
     
				Game.menuCursor = 0;
				GameScreen.sceneManager.queueSwitch(1, true);
				levelUnlocked = true;
				flag = true;
				break;
			}
		}
		// Sorting highest first puts a replaced last slot in its ranked place. For example, a full
		// three-slot table of 300, 200, 100 with 250 entering becomes 300, 200, 250 and then 300,
		// 250, 200.
		this.sortScores(false, pLevelNumber);
		// flag is set only when the loop reached a slot, so a zero-length row writes nothing.
		if (flag)
		{
			this.saveScores();
		}
	}
	
	
	public void drawScores(Graphics pGraphics, int pScreenState)
	{
		int centerX = Game.screenWidth >> 1;
		int centerY = Game.screenHeight >> 1;
		parentScreen.font.setGlyphs(parentScreen.fontGlyphs);
		int topPadding = parentScreen.font.getHeight() >> 2;
		parentScreen.font.setGlyphs(parentScreen.fontGlyphs);
		int lineHeight = parentScreen.font.getHeight();
		int spaceWidth = parentScreen.font.stringWidth("               ");
		int nameWidth = parentScreen.font.stringWidth("elwin");
		int scoreWidth = parentScreen.font.stringWidth("99999");
		int rowWidth = spaceWidth + nameWidth + scoreWidth;
		String title = null;
		int top = Game.screenHeight - Game.softKeyBarHeight - (topPadding + (lineHeight << 1) + lineHeight * ScoreScreen.maxScores);
		top >>= 1;
		int listTop = top + topPadding + (lineHeight << 1);
		// Subtraction binds tighter than the shift, so this is (screenWidth - rowWidth) / 2.
		int rowX = Game.screenWidth - rowWidth >> 1;
		int titleId = 55;
		// Local views are state 6 in menu mode 1 or state 8 in mode 2, and they use text 55 as
		// title; online views are state 7 in mode 1 or state 9 in mode 2, and they use text 58.
		if ((pScreenState == 6 && Game.menuMode == 1) || (pScreenState == 8 && Game.menuMode == 2))
		{
			if ((pScreenState == 6 && Game.menuMode == 1))
			{
				title = this.parentScreen.strings.get(titleId);
			}
			else
			{
				title = this.parentScreen.strings.get(titleId);
			}
		}
		else if ((pScreenState == 7 && Game.menuMode == 1) || (pScreenState == 9 && Game.menuMode == 2))
		{
			title = this.parentScreen.strings.get(58);
		}
		parentScreen.font.setGlyphs(parentScreen.fontGlyphs);
		parentScreen.font.drawString(pGraphics, title, Game.screenWidth >> 1, top, Graphics.TOP | Graphics.HCENTER);
		parentScreen.font.setGlyphs(parentScreen.fontGlyphs);
		String nameHeader = this.parentScreen.strings.get(45);
		int nameHeaderWidth = parentScreen.font.stringWidth(nameHeader);
		String scoreHeader = this.parentScreen.strings.get(52);
		int scoreHeaderWidth = parentScreen.font.stringWidth(scoreHeader);
		// Each header is centred within its column width; the score column starts after the name
		// column and the space gap.
		int nameHeaderX = rowX + (nameWidth - nameHeaderWidth >> 1);
		int scoreHeaderX = rowX + nameWidth + spaceWidth + (scoreWidth - scoreHeaderWidth >> 1);
		parentScreen.font.drawString(pGraphics, nameHeader, nameHeaderX, top + topPadding + lineHeight, Graphics.TOP | Graphics.LEFT);
		parentScreen.font.drawString(pGraphics, scoreHeader, scoreHeaderX, top + topPadding + lineHeight, Graphics.TOP | Graphics.LEFT);
		// Taken when the local table's first slot is empty or the online list holds no rows.
		if (((pScreenState == 6 || pScreenState == 8) && scoreBoard[Game.currentWorld][0] == null) || ((pScreenState == 7 || pScreenState == 9) && this.game.scoreHolder.scoreCount == 0))
		{
			// An online view whose request has not succeeded shows the status text full screen.
			// The other cases here, an empty local table or a successful but empty online list,
			// show text 50.
			if (!(ScoreHolder.status.equals("YES") && (pScreenState == 7 || pScreenState == 9)) && pScreenState != 6 && pScreenState != 8)
			{
				pGraphics.setColor(0);
				pGraphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
				parentScreen.font.setGlyphs(parentScreen.fontGlyphs);
				parentScreen.textBox.wrap(parentScreen.font, ScoreHolder.status, Game.screenWidth);
				parentScreen.textBox.draw(pGraphics, Game.screenWidth - parentScreen.textBox.getWidth() >> 1, Game.screenHeight - parentScreen.textBox.getLineCount() * parentScreen.textBox.getLineHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
				// Only states 7 and 9 reach this point: state 7 gets soft key 10 and state 9 falls
				// through to 16.
				if (pScreenState == 6 || pScreenState == 7)
				{
					this.game.drawSoftKeys(-1, 10, pGraphics, false);
					return;
				}
				this.game.drawSoftKeys(-1, 16, pGraphics, false);
			}
			else
			{
				parentScreen.font.setGlyphs(parentScreen.fontGlyphs);
				int messageHeight = parentScreen.font.getHeight();
				parentScreen.font.drawString(pGraphics, parentScreen.strings.get(50), centerX, centerY - messageHeight, Graphics.TOP | Graphics.HCENTER);
				if (pScreenState == 6 || pScreenState == 7)
				{
					// Once recordScore has run, levelUnlocked switches the soft key from 10 to 16.
					if (levelUnlocked)
					{
						this.game.drawSoftKeys(-1, 16, pGraphics, false);
					}
					else
					{
						this.game.drawSoftKeys(-1, 10, pGraphics, false);
					}
				}
				else
				{
					this.game.drawSoftKeys(16, -1, pGraphics, false);
				}
			}
		}
		else if ((pScreenState == 6 && Game.menuMode == 1) || (pScreenState == 8 && Game.menuMode == 2))
		{
			for (int row = 0; row < scoreBoard[Game.currentWorld].length; row++)
			{
				if (scoreBoard[Game.currentWorld][row] != null)
				{
					parentScreen.font.setGlyphs(parentScreen.fontGlyphs);
					// Labels come from playerNames by row, and each score is right-aligned to the
					// row's end.
					parentScreen.font.drawString(pGraphics, playerNames[row], nameHeaderX + (nameHeaderWidth >> 1), listTop + lineHeight * row, Graphics.TOP | Graphics.HCENTER);
					int scoreX = rowX + rowWidth - parentScreen.font.stringWidth(Long.toString(scoreBoard[Game.currentWorld][row].score));
					parentScreen.font.drawString(pGraphics, Long.toString(scoreBoard[Game.currentWorld][row].score), scoreX, listTop + lineHeight * row, Graphics.TOP | Graphics.LEFT);
				}
			}

			if (pScreenState == 8)
			{
				this.game.drawSoftKeys(-1, 16, pGraphics, false);
			}
			else if (pScreenState == 6)
			{
				if (levelUnlocked)
				{
					this.game.drawSoftKeys(-1, 16, pGraphics, false);
				}
				else
				{
					this.game.drawSoftKeys(-1, 10, pGraphics, false);
				}
			}
		}
		else if ((pScreenState == 7 && Game.menuMode == 1) || (pScreenState == 9 && Game.menuMode == 2))
		{
			if (ScoreHolder.status.equals("YES"))
			{
				for (int row = 0; row < this.game.scoreHolder.scores.length; row++)
				{
					// Only the first scoreCount entries are current; the rest may hold data from
					// an earlier request.
					if (this.game.scoreHolder.scores[row] != null && row < this.game.scoreHolder.scoreCount)
					{
						parentScreen.font.setGlyphs(parentScreen.fontGlyphs);
						parentScreen.font.drawString(pGraphics, this.game.scoreHolder.scores[row].name, rowX, listTop + lineHeight * row, Graphics.TOP | Graphics.LEFT);
						int scoreX = rowX + rowWidth - parentScreen.font.stringWidth(Long.toString(this.game.scoreHolder.scores[row].score));
						parentScreen.font.drawString(pGraphics, Long.toString(this.game.scoreHolder.scores[row].score), scoreX, listTop + lineHeight * row, Graphics.TOP | Graphics.LEFT);
					}
				}
				if (pScreenState == 9)
				{
					this.game.drawSoftKeys(-1, 16, pGraphics, false);
					return;
				}
				if (pScreenState == 7)
				{
					this.game.drawSoftKeys(-1, 10, pGraphics, false);
					return;
				}
			}
			else
			{
				// While the request is still running, or after it failed, the status message is
				// shown on a black screen.
				pGraphics.setColor(0);
				pGraphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
				parentScreen.font.setGlyphs(parentScreen.fontGlyphs);
				parentScreen.font.drawString(pGraphics, ScoreHolder.status, Game.screenWidth >> 1, Game.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
				if (pScreenState == 9)
				{
					this.game.drawSoftKeys(-1, 16, pGraphics, false);
				}
				else if (pScreenState == 7)
				{
					this.game.drawSoftKeys(-1, 10, pGraphics, false);
				}
			}
		}
	}

	public void sortScores(boolean pChange, int pWorld)
	{
		// Exchange sort: pChange false orders highest first and true orders lowest first. Pairs
		// that involve an empty slot are never swapped, so empty slots keep their positions.
		if (!pChange)
		{
			for (int i = 0; i < scoreBoard[pWorld].length; i++)
			{
				for (int j = i + 1; j < scoreBoard[pWorld].length; j++)
				{
					if ((scoreBoard[pWorld][i] != null && scoreBoard[pWorld][j] != null) && scoreBoard[pWorld][i].score < scoreBoard[pWorld][j].score)
					{
						ScoreEntry holder = scoreBoard[pWorld][i];
						scoreBoard[pWorld][i] = scoreBoard[pWorld][j];
						scoreBoard[pWorld][j] = holder;
					}
				}
			}
		}
		else
		{
			for (int i = 0; i < scoreBoard[pWorld].length; i++)
			{
				for (int j = i + 1; j < scoreBoard[pWorld].length; j++)
				{
					if ((scoreBoard[pWorld][i] != null && scoreBoard[pWorld][j] != null) && scoreBoard[pWorld][i].score > scoreBoard[pWorld][j].score)
					{
						ScoreEntry holder = scoreBoard[pWorld][i];
						scoreBoard[pWorld][i] = scoreBoard[pWorld][j];
						scoreBoard[pWorld][j] = holder;
					}
				}
			}
		}
	}

	
	public void loadScores()
	{
		// Record 1 holds an int current level, a long total score and an int unlocked level, then
		// a name, a long score and an int level for each slot.
		GameCanvas.readPosition = 0;
		GameCanvas.readBuffer = this.parentScreen.loadRecord(1);
		if (GameCanvas.readBuffer == null)
		{
			System.out.println("Unable to load");
			// Without a saved record, existing entries are reset in place rather than removed.
			for (int i = 0; i < 1; i++)
			{
				for (int j = 0; j < scoreBoard[Game.currentWorld].length; j++)
				{
					if (scoreBoard[i][j] != null)
					{
						scoreBoard[i][j].reset();
					}
				}
			}
		}
		else
		{
			Game.currentLevel = GameCanvas.readInt();
			Game.totalScore = GameCanvas.readLong();
			Game.unlockedLevel = GameCanvas.readInt();
			System.out.println(new StringBuffer().append("StateCommonData.byCurrentLevelStateCommonData.byCurrentLevel  ").append(Game.currentLevel).toString());
			for (int i = 0; i < 1; i++)
			{
				for (int j = 0; j < scoreBoard[i].length; j++)
				{
					String s = GameCanvas.readString();
					long l = GameCanvas.readLong();
					int k = GameCanvas.readInt();
					System.out.println(new StringBuffer().append("Name :- ").append(s).toString());
					System.out.println(new StringBuffer().append("Score :- ").append(l).toString());
					// An empty name marks an unused slot, and a slot that already holds an entry
					// is not overwritten. All three values are still read, so the stream stays
					// aligned for the next slot.
					if (!s.equals("") && scoreBoard[i][j] == null)
					{
						scoreBoard[i][j] = new ScoreEntry();
						scoreBoard[i][j].name = s;
						scoreBoard[i][j].score = l;
						scoreBoard[i][j].level = k;
					}
				}
			}
		}
	}

	
	public void resetTimer()
	{
		Game.timer = 0;
	}

	public void saveScores()
	{
		System.out.println("Inside save dataaaaaaaaaaaaaaaaa!!!!!!!!!!!!!");
		GameCanvas.writePosition = 0;
		// Writes the same layout loadScores reads, into a fresh 512-byte buffer.
		GameCanvas.writeBuffer = new byte[512];
		GameCanvas.writeInt(Game.currentLevel);
		GameCanvas.writeLong(Game.totalScore);
		GameCanvas.writeInt(Game.unlockedLevel);
		System.out.println(new StringBuffer().append("iTotalScoreiTotalScoreiTotalScore  ").append(Game.totalScore).toString());
		for (int i = 0; i < 1; i++)
		{
			for (int j = 0; j < scoreBoard[i].length; j++)
			{
				if (scoreBoard[i][j] != null)
				{
					GameCanvas.writeString(scoreBoard[i][j].name);
					System.out.println(new StringBuffer().append("Name :- ").append(scoreBoard[i][j].name).toString());
					GameCanvas.writeLong(scoreBoard[i][j].score);
					GameCanvas.writeInt(scoreBoard[i][j].level);
					System.out.println(new StringBuffer().append("loadgame.level...").append(i).append(" ").append(j).append(" ").append(scoreBoard[i][j].name).append(" ").append(scoreBoard[i][j].score).toString());
				}
				else
				{
					// Empty slots are written as an empty name with zeros, so the loader skips
					// them and the slot count stays fixed.
					GameCanvas.writeString("");
					GameCanvas.writeLong(0);
					GameCanvas.writeInt(0);
				}
			}
		}
		this.parentScreen.saveRecord(1, GameCanvas.writeBuffer);
	}

	// name entry: each digit key types its first letter, pressed again within a second the next one
	public void keyTyped(int pKey)
	{
		// Key 35 is '#'. confirmEntry is cleared before the empty-name check, so after the warning
		// it must be set again before '#' confirms.
		if (pKey == 35 && confirmEntry)
		{
			confirmEntry = false;
			if (playerName.length() == 0)
			{
				setMessage(parentScreen.strings.get(13));
				return;
			}
			game.scoreHolder.send(playerName, totalScore);
			GameState.menuStep = 7;
			Game.menuCursor = 0;
			GameScreen.sceneManager.queueSwitch(1, true);
		}
		else if (pKey >= 48 && pKey <= 57)
		{
			// pKey - 48 turns the key code of '0'..'9' into its digit.
			String letters = KEY_LETTERS[pKey - 48];
			long now = System.currentTimeMillis();
			// The same key within a second cycles the last character. Pressing 2 quickly gives A,
			// B, then C; a fourth press gives 2, and a fifth wraps back to A.
			if (pKey == selectedIndex && now - startTime < 1000 && playerName.length() > 0)
			{
				nameIndex = (nameIndex + 1) % letters.length();
				playerName = playerName.substring(0, playerName.length() - 1) + letters.charAt(nameIndex);
			}
			else if (playerName.length() < 8)
			{
				nameIndex = 0;
				playerName += letters.charAt(0);
			}
			selectedIndex = pKey;
			startTime = now;
			setMessage("");
		}
	}

	// the progress is saved with the scores, the car in a record of its own
	public void saveGame()
	{
		// The level is copied first so that saveScores writes it into the record header; the
		// written buffer is also kept in GameCanvas.savedGame.
		Game.currentLevel = Game.levelNumber;
		saveScores();
		GameCanvas.savedGame = GameCanvas.writeBuffer;
		parentScreen.saveRecord(2, new byte[] {(byte) Game.selectedCar});
	}

	public void restoreGame()
	{
		loadScores();
		Game.levelNumber = Game.currentLevel;
		byte[] car = parentScreen.loadRecord(2);
		// A missing record 2 falls back to car 0.
		Game.selectedCar = car == null ? 0 : car[0];
	}
}
