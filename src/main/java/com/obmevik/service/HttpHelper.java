/*
 * Opens an HttpURLConnection with 15-second timeouts, optionally sends a UTF-8 JSON body, and
 * reads the reply line by line into one string. Every failure, including an error status, yields
 * an empty string, and the connection is always disconnected.
 */
package com.obmevik.service;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the app's requests to the backend. When the system property "obmevik.backend" is set
 * (say http://127.0.0.1:8080), it takes the place of the URL's scheme and host.
 */
public class HttpHelper {
    /**
     * Any other method value leaves the default GET and sends no body.
     */
    public static final int POST = 2;

    /**
     * Returns the reply's text, or "" when the request fails.
     */
    public static String executeRequest(String url, int method, String body) {
        HttpURLConnection connection = null;
        try {
            String backend = System.getProperty("obmevik.backend");
            if (backend != null && !backend.equals("")) {
                url = url.replaceFirst("^[a-z]+://[^/]+", backend);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (method == POST) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // getInputStream throws for an HTTP error status, so such replies also end as "".
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder reply = new StringBuilder();
            String line;
            // readLine drops the line endings, so lines are rejoined with a single newline and
            // none at the end; CRLF replies come out with plain newlines, which keeps
            // parseSignedJson's last-line split working.
            while ((line = reader.readLine()) != null) {
                if (reply.length() > 0) {
                    reply.append('\n');
                }
                reply.append(line);
            }
            reader.close();
            return reply.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, and it is skipped only if URL parsing failed
                // before a connection existed.
                connection.disconnect();
            }
        }
    }
}
