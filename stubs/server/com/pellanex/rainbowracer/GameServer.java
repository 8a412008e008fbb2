package com.pellanex.rainbowracer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's server, which is not in this source and is not rebuilt: menu.php,
 * challenge.php, retrieve.php and upload.php over HTTPS on 127.0.0.2 port 443, where stubs/hosts
 * puts www.game-server.example; its certificate is the javax.net.ssl.keyStore that the build
 * makes. Each request is the JSON in the form field jsonString; the entries are kept in memory. A
 * location's country and region are its coordinates rounded to tens of degrees and to whole degrees.
 */
public class GameServer implements HttpHandler {

    private final HttpsServer server;
    private final List<JSONObject> entries = new ArrayList<JSONObject>();
    private final JSONObject menu = new JSONObject();

    /** menu.php answers the given link, MIME type and image; a null link, an error. */
    public GameServer(String menuUrl, String menuMime, String menuImage)
            throws IOException, JSONException, NoSuchAlgorithmException {
        if (menuUrl != null)
            menu.put("url", menuUrl).put("mime", menuMime)
                .put("image", Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(menuImage))));
        else
            menu.put("error", "no menu item");
        server = HttpsServer.create(new InetSocketAddress("127.0.0.2", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
        String reply;
        try {
            JSONObject request = new JSONObject(URLDecoder.decode(body.substring(body.indexOf('=') + 1), "ISO-8859-1"));
            reply = answer(exchange.getRequestURI().getPath(), request).toString();
        } catch (JSONException e) {
            reply = "{\"error\": \"bad request\"}";
        }
        byte[] out = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private JSONObject answer(String path, JSONObject request) throws JSONException {
        if (path.equals("/menu.php"))
            return menu;
        if (path.equals("/challenge.php")) {
            int id = request.getInt("cid");
            if (id < 1 || id > entries.size())
                return new JSONObject().put("error", "no entry " + id);
            JSONObject entry = entries.get(id - 1);
            return new JSONObject().put("score", entry.getDouble("score")).put("level", entry.getString("level"))
                .put("ghost", entry.getString("ghost"));
        }
        JSONObject reply = new JSONObject().put("country", place(request, 10)).put("region", place(request, 1));
        if (path.equals("/upload.php")) {
            request.put("id", entries.size() + 1).put("country", reply.get("country")).put("region", reply.get("region"));
            entries.add(request);
            return reply.put("worldRank", rank(request, null)).put("countryRank", rank(request, "country"))
                .put("regionRank", rank(request, "region"));
        }
        if (path.equals("/retrieve.php")) {
            int board = request.getInt("board");
            if (board < 0 || board > 2)
                return new JSONObject().put("error", "no board " + board);
            String area = board == 0 ? null : board == 1 ? "country" : "region";
            List<JSONObject> best = new ArrayList<JSONObject>(entries);
            best.sort(Comparator.comparingDouble(e -> e.optDouble("score")));
            Map<String, Integer> ranks = new HashMap<String, Integer>();
            for (JSONObject entry : best) {
                if (area != null && !entry.getString(area).equals(reply.getString(area)))
                    continue;
                String level = entry.getString("level");
                int rank = ranks.merge(level, 1, Integer::sum);
                if (rank <= 9)
                    reply.put(rank + "_" + level, entry.getInt("id") + " " + entry.getDouble("score") + " " + entry.getString("name"));
            }
            return reply;
        }
        return new JSONObject().put("error", "unknown " + path);
    }

    /** 1 + the entries of that level with a lower time, in all or in the same area. */
    private int rank(JSONObject run, String area) throws JSONException {
        int rank = 1;
        for (JSONObject entry : entries)
            if (entry.getString("level").equals(run.getString("level")) && entry.getDouble("score") < run.getDouble("score")
                    && (area == null || entry.getString(area).equals(run.getString(area))))
                rank++;
        return rank;
    }

    private static String place(JSONObject request, int degrees) throws JSONException {
        return Math.round(request.getDouble("location_lat") / degrees) * degrees + "/"
            + Math.round(request.getDouble("location_long") / degrees) * degrees;
    }
}
