/*
 * Stand-in for the game's online score server: a small HTTP server on this machine. A request with
 * name and score parameters adds that score; every request is answered with the top ten, a line
 * "name,score" for each, highest first. Scores are kept in memory while it runs.
 * Start: java -cp target/classes server.ScoreServer [port]
 */
package server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer
{
    private final HttpServer server;
    private final List<String> names = new ArrayList<String>();
    private final List<Long> scores = new ArrayList<Long>();

    public ScoreServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/scores", this::handle);
    }

    public void start()
    {
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException
    {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null)
        {
            for (String pair : query.split("&"))
            {
                int equals = pair.indexOf('=');
                if (equals > 0)
                {
                    params.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        int status = 200;
        if (params.containsKey("name") && params.containsKey("score"))
        {
            try
            {
                long score = Long.parseLong(params.get("score"));
                int at = 0;
                while (at < scores.size() && scores.get(at) >= score)
                {
                    at++;
                }
                names.add(at, params.get("name").replace(',', ' '));
                scores.add(at, score);
            }
            catch (NumberFormatException e)
            {
                status = 400;
            }
        }
        StringBuilder body = new StringBuilder();
        for (int i = 0; status == 200 && i < Math.min(10, scores.size()); i++)
        {
            body.append(names.get(i)).append(',').append(scores.get(i)).append('\n');
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        new ScoreServer(port).start();
        System.out.println("Score server on http://localhost:" + port + "/scores");
    }
}
