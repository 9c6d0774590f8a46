// Stand-in for the place search server the map's search box asks (MapQuest's hosted Nominatim, /nominatim/v1/search.php), which cannot be reached here: a server on 127.0.0.1 that answers a search with the places it is given whose name holds the query, in Nominatim's JSON form.
package com.mapquest.nominatim;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NominatimServer implements HttpHandler {
    private final HttpServer server;
    private final List<JSONObject> places = new ArrayList<JSONObject>();

    public NominatimServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/nominatim/v1/search.php", this);
        server.start();
    }

    /** A place: its name stands under its type in the address, as Nominatim gives a named place. */
    public synchronized void addPlace(String name, String type, double lat, double lon, String road, String city, String country) {
        try {
            JSONObject address = new JSONObject().put(type, name).put("road", road).put("city", city).put("country", country);
            // Here display_name holds only the name, whereas Nominatim gives the full
            // comma-separated address.
            places.add(new JSONObject().put("display_name", name).put("type", type)
                    .put("lat", String.valueOf(lat)).put("lon", String.valueOf(lon)).put("address", address));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** http://127.0.0.1:port, where the server listens. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String q = parameter(exchange.getRequestURI().getRawQuery(), "q").toLowerCase(Locale.ROOT);
        String limit = parameter(exchange.getRequestURI().getRawQuery(), "limit");
        int max = limit.isEmpty() ? 10 : Integer.parseInt(limit);
        JSONArray found = new JSONArray();
        synchronized (this) {
            for (JSONObject place : places) {
                // Unlike Nominatim, which runs a ranked full-text search over names and addresses,
                // this stub only checks whether the lowercased display_name contains the query,
                // keeps insertion order and gives an empty array for an empty query.
                if (found.length() < max && !q.isEmpty() && place.optString("display_name").toLowerCase(Locale.ROOT).contains(q)) {
                    found.put(place);
                }
            }
        }
        byte[] body = found.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String parameter(String query, String name) throws UnsupportedEncodingException {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return "";
    }
}
