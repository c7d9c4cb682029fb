/*
 * Stand-in for the app's backend (not to be had here): a JDK HTTP server on a loopback port that
 * answers sm_series.php (getSeries, searchWB, getEpi) from stubs/catalogue.json. It checks each
 * request's checksum and signs each reply as Utils.parseSignedJson expects. It keeps the query of
 * every request it was sent, for the tests.
 */
package com.obmevik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
    static final int PAGE_SIZE = 4, RECENT_CARDS = 3;
    static final String MEDIA = "https://streamhub.example/";
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    private final JSONObject catalogue;
    private final HttpServer server;

    public Backend(int port) throws IOException, JSONException {
        catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/catalogue.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/sm_series.php", this::answer);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        requests.add(query);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String json;
        try {
            JSONObject reply = String.valueOf(crc32(body)).equals(query.get("checksum")) ? reply(query) : null;
            json = (reply != null ? reply : new JSONObject().put("status", "error")).toString();
        } catch (JSONException | RuntimeException e) {
            json = "{\"status\":\"error\"}";
        }
        byte[] signed = (json + "\n" + crc32(json)).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, signed.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(signed);
        }
    }

    private JSONObject reply(Map<String, String> query) throws JSONException {
        JSONArray all = catalogue.getJSONArray("series");
        JSONObject reply = new JSONObject().put("status", "success");
        switch (String.valueOf(query.get("me"))) {
            case "getSeries": {
                int page = Integer.parseInt(query.getOrDefault("pid", "0"));
                int language = Integer.parseInt(query.getOrDefault("l", "0"));
                JSONArray ofLanguage = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getInt("LANG") == language) {
                        ofLanguage.put(all.getJSONObject(i));
                    }
                }
                JSONArray series = new JSONArray();
                for (int i = page * PAGE_SIZE; i < Math.min(ofLanguage.length(), (page + 1) * PAGE_SIZE); i++) {
                    series.put(card(ofLanguage.getJSONObject(i)));
                }
                reply.put("series", series);
                if (page == 0) {
                    reply.put("recent", recent(ofLanguage)).put("singer", genres());
                }
                return reply;
            }
            case "searchWB": {
                String s = query.getOrDefault("s", "").toLowerCase();
                JSONArray series = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject one = all.getJSONObject(i);
                    if (s.startsWith("g|") ? one.getString("GENRE").equalsIgnoreCase(s.substring(2))
                            : one.getString("TITLE").toLowerCase().contains(s)) {
                        series.put(card(one));
                    }
                }
                return reply.put("series", series);
            }
            case "getEpi": {
                for (int i = 0; i < all.length(); i++) {
                    JSONObject one = all.getJSONObject(i);
                    if (one.getString("ID").equals(query.get("sid"))) {
                        return episodes(one, all, reply);
                    }
                }
                return null;
            }
            default:
                return null;
        }
    }

    private static JSONObject card(JSONObject series) throws JSONException {
        return new JSONObject().put("ID", series.getString("ID")).put("TITLE", series.getString("TITLE"))
                .put("CAST", series.getString("CAST")).put("THUMB1", thumb(series));
    }

    private static String thumb(JSONObject series) throws JSONException {
        return MEDIA + "thumbs/" + series.getString("ID") + ".jpg";
    }

    private static String episodeUrl(JSONObject series, int number) throws JSONException {
        return MEDIA + "watch/" + series.getString("ID") + "/" + number;
    }

    /** The latest episode of each of the language's first series, then the ad cards. */
    private JSONArray recent(JSONArray ofLanguage) throws JSONException {
        JSONArray cards = new JSONArray();
        for (int i = 0; i < Math.min(RECENT_CARDS, ofLanguage.length()); i++) {
            JSONObject series = ofLanguage.getJSONObject(i);
            JSONArray episodes = series.getJSONArray("episodes");
            cards.put(new JSONObject().put("SERIES_ID", series.getString("ID"))
                    .put("TITLE", episodes.getJSONObject(episodes.length() - 1).getString("TITLE"))
                    .put("EPISODE", "Episode " + episodes.length()).put("SERIES_TITLE", series.getString("TITLE"))
                    .put("AD", "").put("SERIES_THUM", thumb(series)));
        }
        JSONArray ads = catalogue.getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            cards.put(new JSONObject().put("SERIES_ID", "").put("TITLE", ads.getJSONObject(i).getString("TITLE"))
                    .put("EPISODE", "").put("SERIES_TITLE", "Sponsored").put("AD", ads.getJSONObject(i).getString("AD"))
                    .put("SERIES_THUM", MEDIA + "ads/" + i + ".jpg"));
        }
        return cards;
    }

    private JSONArray genres() throws JSONException {
        JSONArray genres = new JSONArray();
        JSONArray names = catalogue.getJSONArray("genres");
        for (int i = 0; i < names.length(); i++) {
            String name = names.getJSONObject(i).getString("NAME");
            genres.put(new JSONObject().put("NAME", name).put("THUMB1", MEDIA + "genres/" + name + ".jpg"));
        }
        return genres;
    }

    /** The series, its episodes, and the other seasons of the same show (same title). */
    private static JSONObject episodes(JSONObject series, JSONArray all, JSONObject reply) throws JSONException {
        JSONArray list = series.getJSONArray("episodes"), episodes = new JSONArray(), seasons = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            episodes.put(new JSONObject().put("TITLE", list.getJSONObject(i).getString("TITLE"))
                    .put("EPISODE", String.valueOf(i + 1)).put("DURATION", list.getJSONObject(i).getString("DURATION"))
                    .put("url", episodeUrl(series, i + 1)));
        }
        for (int i = 0; i < all.length(); i++) {
            JSONObject other = all.getJSONObject(i);
            if (other.getString("TITLE").equals(series.getString("TITLE")) && !other.getString("ID").equals(series.getString("ID"))) {
                seasons.put(new JSONObject().put("ID", other.getString("ID")).put("TITLE", other.getString("TITLE"))
                        .put("SEASON", other.getString("SEASON")).put("THUMB1", thumb(other)));
            }
        }
        JSONObject details = new JSONObject();
        for (String key : new String[]{"TITLE", "SEASON", "CAST", "GENRE", "DESC", "RATING", "VIEWS"}) {
            details.put(key, series.getString(key));
        }
        details.put("THUMB1", thumb(series)).put("LATEST", episodeUrl(series, list.length()));
        return reply.put("series", details).put("episodes", episodes).put("season", seasons);
    }

    private static long crc32(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }
}
