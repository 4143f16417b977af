/*
 * Stand-in for the game's score server, which is not rebuilt here. It answers ConnectionManager
 * on this machine: a registered user (users.txt) uploads the History counts and gets the place of
 * those wins among all uploads kept since the server started, with the club's name, e-mail and
 * logo (one flat colour, sent as pixels).
 *
 * Start: java stubs/scoreserver/ScoreServer.java [port [users file]]   (8765, stubs/users.txt)
 */
package scoreserver;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class ScoreServer
{
    // the reply codes are ConnectionManager's result states
    static final int RESULT = 1;
    static final int UNREGISTERED = 12;
    static final int NO_SCORE = 14;

    // name -> name, password, club, e-mail, logo width, logo height, logo colour (hex RGB)
    private final Map<String, String[]> users = new HashMap<String, String[]>();
    // game id/name -> wins
    private final Map<String, Integer> uploads = new HashMap<String, Integer>();

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port, args.length > 1 ? args[1] : "stubs/users.txt");
        System.out.println("[INFO] ScoreServer; listening on port " + port);
    }

    public static HttpServer start(int port, String usersFile) throws IOException
    {
        final ScoreServer scores = new ScoreServer();
        BufferedReader reader = new BufferedReader(new FileReader(usersFile));
        for (String line; (line = reader.readLine()) != null;)
        {
            if (line.trim().length() > 0 && !line.startsWith("#"))
            {
                String[] user = line.split("\\|");
                scores.users.put(user[0], user);
            }
        }
        reader.close();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            DataInputStream in = new DataInputStream(exchange.getRequestBody());
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            scores.upload(in.readInt(), in.readUTF(), in.readUTF(), in.readInt(), new DataOutputStream(reply));
            exchange.sendResponseHeaders(200, reply.size());
            OutputStream out = exchange.getResponseBody();
            out.write(reply.toByteArray());
            out.close();
        });
        server.start();
        return server;
    }

    private synchronized void upload(int gameId, String name, String password, int wins, DataOutputStream out)
        throws IOException
    {
        String[] user = users.get(name);
        System.out.println("[INFO] ScoreServer.upload; game " + gameId + ", user " + name + ", wins " + wins);
        if (user == null || !user[1].equals(password))
        {
            out.writeInt(UNREGISTERED);
            return;
        }
        if (wins <= 0)
        {
            out.writeInt(NO_SCORE);
            return;
        }
        uploads.put(gameId + "/" + name, wins);
        int place = 1;
        for (Map.Entry<String, Integer> upload : uploads.entrySet())
        {
            if (upload.getKey().startsWith(gameId + "/") && upload.getValue() > wins)
                place++;
        }
        out.writeInt(RESULT);
        out.writeInt(place);
        out.writeUTF(user[2]);
        out.writeUTF(user[3]);
        int width = Integer.parseInt(user[4]);
        int height = Integer.parseInt(user[5]);
        out.writeInt(width);
        out.writeInt(height);
        for (int i = 0; i < width * height; i++)
            out.writeInt(0xff000000 | Integer.parseInt(user[6], 16));
    }
}
