/*
 * Checks that HttpHelper.executeRequest POSTs its body to the server named by the obmevik.backend
 * property. The request keeps the path and query of the URL it is given but not its host. A second
 * test checks that a failed request gives empty text. The first test runs a JDK HTTP server that
 * echoes the method, URI and body it received, so one string comparison covers all three.
 */
package com.obmevik.service;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

public class HttpHelperTest {
    /**
     * Never started in the failure test, which is why tearDown checks for null.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty("obmevik.backend");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void postsTheBodyToTheBackendSetting() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the property is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String seen = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = seen.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty("obmevik.backend", "http://127.0.0.1:" + server.getAddress().getPort());

        // The https host in the URL is replaced by the loopback server, while /app/x.php?me=a and
        // the body arrive unchanged.
        assertEquals("POST /app/x.php?me=a {\"token\":\"t\"}",
                HttpHelper.executeRequest("https://streamhub.example/app/x.php?me=a", 2, "{\"token\":\"t\"}"));
    }

    @Test
    public void failedRequestGivesEmptyText() {
        // A loopback port with nothing listening, so the connection fails.
        System.setProperty("obmevik.backend", "http://127.0.0.1:1");
        assertEquals("", HttpHelper.executeRequest("http://backend.example/app/x.php", 2, "{}"));
    }
}
