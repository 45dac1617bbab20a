/*
 * Talks to an online high-score server over HTTP on a background thread. send and fetch store the
 * query parameters in fields and then start a thread. That thread's run builds the URL, reads the
 * whole reply, parses it into the preallocated scores array and publishes the outcome through the
 * static status string, which ScoreScreen checks while drawing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The online table. A request goes to baseUrl (the JAD's Score-Server-URL), with the name, score and
 * contact number as parameters when a score is sent, and the server answers the top list, a line
 * "name,score" for each entry. status is "YES" once the list is there, otherwise the message to show.
 */
public class ScoreHolder implements Runnable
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
		// The number of online rows depends on screen height; scores is sized once here, and each
		// request reuses its entries.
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

	// sends a score, then shows the top list the server answers
	public void send(String pName, long pScore)
	{
		// Both arrays must be set before the thread starts, because run reads them from these
		// shared fields.
		paramNames = new String[] {"name", "score", "number"};
		urlParts = new String[] {pName, Long.toString(pScore), contactNumber};
		new Thread(this).start();
	}

	// fetches the top list
	public void fetch()
	{
		paramNames = null;
		urlParts = null;
		new Thread(this).start();
	}

	public void run()
	{
		status = "Connecting...";
		// scoreCount stays 0 until parsing finishes, so a failed request shows no rows even if
		// some entries were already overwritten.
		scoreCount = 0;
		try
		{
			StringBuffer url = new StringBuffer(baseUrl);
			for (int i = 0; urlParts != null && i < urlParts.length; i++)
			{
				// The first parameter is prefixed with '?' and the rest with '&'; when urlParts is
				// null, no query string is added.
				url.append(i == 0 ? '?' : '&').append(paramNames[i]).append('=').append(encode(urlParts[i]));
			}
			connection = (HttpConnection) Connector.open(url.toString());
			pendingConnection = connection;
			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
			{
				throw new Exception("the server answered " + connection.getResponseCode());
			}
			inputStream = connection.openInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int c = inputStream.read(); c >= 0; c = inputStream.read())
			{
				body.write(c);
			}
			responseBody = new String(body.toByteArray());
			int count = 0;
			// Parses one line per pass. "Ann,120\nBob,95" fills Ann/120 and Bob/95 with count 2.
			// Lines with no comma, or with a comma at the line start, are skipped, and parsing
			// stops once scores is full.
			for (currentIndex = 0; currentIndex < responseBody.length() && count < scores.length; currentIndex++)
			{
				int end = responseBody.indexOf('\n', currentIndex);
				if (end < 0)
				{
					end = responseBody.length();
				}
				int comma = responseBody.indexOf(',', currentIndex);
				if (comma > currentIndex && comma < end)
				{
					scores[count].name = responseBody.substring(currentIndex, comma);
					// A non-numeric score throws, which ends parsing and turns status into the
					// error message.
					scores[count].score = Long.parseLong(responseBody.substring(comma + 1, end).trim());
					count++;
				}
				// Jumping to the newline lets the loop increment step past it to the next line's
				// first character.
				currentIndex = end;
			}
			scoreCount = count;
			status = "YES";
		}
		catch (Exception e)
		{
			status = "No online scores: " + e.getMessage();
		}
		finally
		{
			try
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
				if (connection != null)
				{
					connection.close();
				}
			}
			catch (Exception e)
			{
				System.out.println("Closing the score connection: " + e);
			}
			// Runs after success or failure alike, so the next request starts with no stream or
			// connection held.
			inputStream = null;
			connection = null;
			pendingConnection = null;
		}
	}

	// URL-encodes everything but letters and digits
	static String encode(String pText)
	{
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < pText.length(); i++)
		{
			char c = pText.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
			{
				out.append(c);
			}
			else
			{
				// Every other character becomes a percent sign followed by two lowercase hex
				// digits of its low byte, so a space gives %20.
				out.append('%').append(Integer.toHexString(0x100 | (c & 0xff)).substring(1));
			}
		}
		return out.toString();
	}
}
