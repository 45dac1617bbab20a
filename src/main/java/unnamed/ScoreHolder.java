package unnamed;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public class ScoreHolder
{
	// instance variables
	Game game;
	String baseUrl;
	public String[] urlParts;
	public String[] paramNames;
	public static String contactNumber = "910000000000";
	public static String status = "";
	public ScoreEntry[] scores;
	public int scoreCount;
	public static boolean isEnabled = true;
	int currentIndex;
	InputStream inputStream;
	HttpConnection connection;
	public HttpConnection pendingConnection;
	String responseBody;

	
	public ScoreHolder(Game pGame)
	{
		this.baseUrl = null;
		this.urlParts = null;
		this.paramNames = null;
		this.currentIndex = 0;

		this.inputStream = null;
		this.connection = null;
		this.pendingConnection = null;
		this.responseBody = null;
		this.game = pGame;
		if (Game.screenHeight > 290)
		{
			ScoreScreen.maxScores = 10;
		}
		else
		{
			ScoreScreen.maxScores = 5;
		}
		scores = new ScoreEntry[ScoreScreen.maxScores];
		for (byte index = 0; index < ScoreScreen.maxScores; index++)
		{
			scores[index] = new ScoreEntry();
		}
	}
}
