/*
 * Test helper: the constructor starts the server at once, put registers bodies, url builds
 * addresses with the chosen port, and stop shuts the server down.
 */
package at.zenvebex.android;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A server on 127.0.0.1 for the map screen's network jobs: answers each path with the body it is
 * given (a WMS GetMap request under "path?GetMap"), 404 otherwise, and records what is asked.
 */
class LocalServer implements HttpHandler {

    /**
     * Keys are paths, or a path followed by "?GetMap"; this is a plain HashMap, so bodies are best
     * put before requests arrive.
     */
    final Map<String, byte[]> bodies = new HashMap<String, byte[]>();
    /**
     * Synchronized because the server's handler thread adds entries while the test thread reads
     * them.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    void put(String path, String body) {
        bodies.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        // Example: GET /wms?request=GetMap&x=1 is recorded as "/wms?request=GetMap&x=1" and looked
        // up as "/wms?GetMap".
        requests.add(query == null ? path : path + "?" + query);
        byte[] body = bodies.get(query != null && query.contains("request=GetMap") ? path + "?GetMap" : path);
        // Length -1 sends the 404 with no body.
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (body != null) {
            out.write(body);
        }
        // Closing the stream ends the exchange, on a 404 as well.
        out.close();
    }
}
