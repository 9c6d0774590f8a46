/*
 * Wraps online place searches and two small helpers for the map screens. getLocations queries the
 * Google Places autocomplete service, and getMapquestLocations queries a Nominatim search on
 * UserData.searchServer. Each keeps its raw JSON replies in its own static cache keyed by query
 * text and discards the other's cache, so only one cache exists at a time. getGooglePlaceDetail
 * turns an autocomplete reference into coordinates and contact details. Network and parse failures
 * are swallowed and give empty lists, null or partly filled objects instead of exceptions.
 */
package at.zenvebex.android.utils;

import at.zenvebex.android.data.UserData;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import at.zenvebex.android.entity.GooglePlace;
import at.zenvebex.android.entity.MapquestPlace;
import at.zenvebex.mapin.R;
import at.zenvebex.mapin.data.PrivData;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MapquestCacheMap;
import unnamed.PlacesCacheMap;

/**
 * Hilfsklasse für Google Methoden zur Suche und Online-Verifizeirung
 */
public class GoogleUtils {

    // Cache für Places-Abfrage
    private static LinkedHashMap<String,String> autocompleteCache;
    /**
     * Raw JSON of Nominatim searches, keyed by query string; getLocations sets it to null.
     */
    private static LinkedHashMap<String, String> mapquestCache;

    /**
     * Suche Orte nach Text.
     *
     * @param query Fragmente eines Ortes
     * @return Liste von passenden Orten welche zu diesem String-Fragment passen
     */
    public static List<GooglePlace> getLocations(String query) {

        // Created on the first Google search, and created again after getMapquestLocations has
        // dropped it.
        if (autocompleteCache == null) {
            autocompleteCache = new PlacesCacheMap();
        }

        // Switching to the Google search drops the Nominatim cache, so the two caches never exist
        // together.
        if (mapquestCache != null) {
            mapquestCache.clear();
            mapquestCache = null;
        }
        List<GooglePlace> results = new ArrayList<>();

        String result = null;
        boolean fromCache = false;

        // A cached reply is parsed again instead of being requested; fromCache keeps it from being
        // stored a second time.
        if (autocompleteCache.containsKey(query)) {
            result = autocompleteCache.get(query);
            fromCache = true;
        } else {

            HttpURLConnection conn = null;
            StringBuilder jsonResult = new StringBuilder();
            try {
                StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/autocomplete/json");
                sb.append("?sensor=true");
                // For each request, one of the configured keys is picked through Utils.randInt,
                // called with bounds 0 and length minus one.
                int debug = Utils.randInt(0, PrivData.API_KEYS.length - 1);
                sb.append("&key=").append(PrivData.API_KEYS[debug]);
                // The query is URL-encoded as UTF-8, so spaces and umlauts reach the service
                // intact.
                sb.append("&input=").append(URLEncoder.encode(query, "utf8"));

                URL url = new URL(sb.toString());
                conn = (HttpURLConnection) url.openConnection();
                conn.addRequestProperty("Referer", "http://www.app-vendor.example");
                // Reads the whole reply in chunks of 1024 characters until read returns -1 at the
                // end of the stream.
                InputStreamReader in = new InputStreamReader(conn.getInputStream());
                char[] buff = new char[1024];
                int read ;
                while ((read = in.read(buff)) != -1) {
                    jsonResult.append(buff, 0, read);
                }
                // Set only after a complete read; after an IOException, result stays null and an
                // empty list is returned.
                result = jsonResult.toString();

            } catch (MalformedURLException e) {
                // Fehler oder Offline
            } catch (IOException e) {
                //IO zu Google
            } finally {
                // Disconnecting in finally releases the connection after success and after
                // failure.
                if (conn != null) conn.disconnect();
            }
        }
        // Antwort Verarbeiten
        try {
            if (result != null) {
                // A reply without a predictions array throws JSONException, which is swallowed, so
                // results stays empty.
                JSONArray predsJsonArray = new JSONObject(result).getJSONArray("predictions");
                int size = predsJsonArray.length();
                for (int a = 0; a < size; a++) {
                    // Each prediction gives its description as display text and its reference,
                    // which getGooglePlaceDetail later accepts.
                    results.add(new GooglePlace(predsJsonArray.getJSONObject(a).getString("description"), predsJsonArray.getJSONObject(a).getString("reference")));
                }
                //In Cache speichern
                if (size > 0 && !fromCache) {
                    // Only non-empty, freshly downloaded replies are cached, so a query with no
                    // hits, or one whose parsing failed partway, is requested again next time.
                    autocompleteCache.put(query, result);
                }
            }
        } catch (JSONException e) {
            // Fehler beim parsing Fehler
        }

        // Can hold a partial list when a later prediction lacks a field, because entries added
        // before the exception are kept.
        return results;
    }

    /**
     * Hole Detail Infos von Google Places Server
     *
     * @param reference Von Google erhaltener Ort Identifier
     * @return Place Objekt mit allen Details
     */
    public static GooglePlace getGooglePlaceDetail(String reference) {
        GooglePlace ret;
        StringBuilder urlJsonDetails = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            int debug = Utils.randInt(0, PrivData.API_KEYS.length - 1);

            StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/details/json");
            sb.append("?sensor=true");
            sb.append("&key=").append(PrivData.API_KEYS[debug]);
            sb.append("&reference=").append(reference);

            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.addRequestProperty("Referer", "http://www.app-vendor.example");
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            int read;
            char[] buffDetails = new char[1024];
            // Lade den Request
            while ((read = in.read(buffDetails)) != -1) {
                urlJsonDetails.append(buffDetails, 0, read);
            }

        } catch (MalformedURLException e) {
            //Offline oder fehler
        } catch (IOException e) {
            //IO Zu Google
        } finally {
            if (conn != null) conn.disconnect();
        }
        // Parse Google Places Anfrage
        try {
            // After a failed download the builder is empty, and parsing an empty string throws
            // JSONException, so the method returns null.
            JSONObject jsonObj = new JSONObject(urlJsonDetails.toString());
            if (jsonObj.has("result")) {
                JSONObject jObj = jsonObj.getJSONObject("result");
                // Coordinates are required: without result.geometry.location no place is built and
                // null is returned.
                if (jObj.has("geometry") && jObj.getJSONObject("geometry").has("location")) {
                    double lat = jObj.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                    double lng = jObj.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                    String name = (jObj.has("name")) ? jObj.getString("name") : "";
                    // Only the first entry of types is used, e.g. ["restaurant","food"] gives
                    // "restaurant"; a missing name or types list becomes an empty string.
                    String type = (jObj.has("types") && jObj.getJSONArray("types").length() > 0) ? jObj.getJSONArray("types").getString(0) : "";

                    ret = new GooglePlace(name, type, lat, lng);
                    // Optionale Angaben; bei Fehlern wird der Ort ohne sie geliefert
                    try {
                        // Address, phone and website are set in that order; if one of them throws,
                        // the place is returned with only the fields set before it.
                        if (jObj.has("formatted_address")) {
                            ret.setAddress(jObj.getString("formatted_address"));
                        }
                        if (jObj.has("formatted_phone_number")) {
                            ret.setPhone(jObj.getString("formatted_phone_number"));
                        }
                        if (jObj.has("website")) {
                            ret.setUrl(jObj.getString("website"));
                        }
                    } catch (JSONException e) {
                        return ret;
                    }
                    return ret;
                }
            }
        } catch (JSONException e) {
            // ungültige Daten
        }

        return null;
    }

    /**
     * Suche Orte nach Text.
     *
     * @param query Fragmente eines Ortes
     * @return Liste von passenden Orten welche zu diesem String-Fragment passen
     */
    public static List<MapquestPlace> getMapquestLocations(String query) {
        // Mirrors getLocations: creates its own cache on first use and drops the Google
        // autocomplete cache.
        if (mapquestCache == null) {
            mapquestCache = new MapquestCacheMap();
        }

        if (autocompleteCache != null) {
            autocompleteCache.clear();
            autocompleteCache = null;
        }

        List<MapquestPlace> results = new ArrayList<>();

        String urlJsonDetails = null;
        boolean fromCache = false;
        // Aus Cache laden
        if (mapquestCache.containsKey(query)) {
            urlJsonDetails = mapquestCache.get(query);
            fromCache = true;
        } else {
            // Anfragen bei Mapquest Nominatim
            HttpURLConnection conn = null;
            StringBuilder jsonResult = new StringBuilder();
            try {
                int debug = Utils.randInt(0, PrivData.MAPQUEST_API_KEYS.length - 1);
                // Asks the search server for at most five JSON results with address details, which
                // formatAddress needs for every entry.
                String requestUrl = String.format("%s/nominatim/v1/search.php?format=json&addressdetails=1&limit=5&key=%s&q=%s", UserData.searchServer, PrivData.MAPQUEST_API_KEYS[debug], URLEncoder.encode(query, "utf8"));
                URL url = new URL(requestUrl);
                conn = (HttpURLConnection) url.openConnection();
                InputStreamReader in = new InputStreamReader(conn.getInputStream());
                int read;
                char[] buffDetails = new char[1024];

                while ((read = in.read(buffDetails)) != -1) {
                    jsonResult.append(buffDetails, 0, read);
                }
                urlJsonDetails = jsonResult.toString();
            } catch (MalformedURLException e) {
                //Offline oder Fehler
            } catch (IOException e) {
                //IO Zu Mapquest
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
        // Verarbeiten der Antwort
        try {
            if (urlJsonDetails != null) {
                // The Nominatim reply is a top-level array; an object or an empty string throws,
                // and results stays empty.
                JSONArray jObj = new JSONArray(urlJsonDetails);
                int size = jObj.length();
                for (int a = 0; a < size; a++) {
                    // Each entry needs address, type, lat and lon; if one is missing, the loop
                    // ends and the places parsed so far are kept.
                    String acipAddr = formatAddress(jObj.getJSONObject(a).getJSONObject("address"));
                    String type = jObj.getJSONObject(a).getString("type");
                    double lat = jObj.getJSONObject(a).getDouble("lat");
                    double lng = jObj.getJSONObject(a).getDouble("lon");

                    MapquestPlace place = new MapquestPlace(acipAddr, type, lat, lng);
                    results.add(place);
                }
                //Speichern im Cache
                if (size > 0 && !fromCache) {
                    // Stored under the raw query text only when the reply was downloaded and
                    // yielded at least one place.
                    mapquestCache.put(query, urlJsonDetails);
                }
            }
        } catch (JSONException e) {
            // Parsing Fehler
        }
        return results;

    }

    /**
     * Builds a one-line label: the first key not in the known component list, then road with house
     * number, then state or else city, then country, joined by commas.
     */
    private static String formatAddress(JSONObject addressObj) {
        String address = "";
        String delim = "";
        Iterator<String> jIter = addressObj.keys();
        try {
            while (jIter.hasNext()) {
                String key = jIter.next();
                // Any other key, such as a point-of-interest name, leads the label; only the first
                // such key that the iterator returns is used.
                if (!(key.equals("house_number") || key.equals("path") || key.equals("town") || key.equals("road") || key.equals("suburb") || key.equals("neighbourhood") || key.equals("city_district") || key.equals("city") || key.equals("county") || key.equals("state") || key.equals("state_district") || key.equals("postcode") || key.equals("country") || key.equals("continent") || key.equals("country_code"))) {
                    address = addressObj.getString(key);
                    delim = ", ";
                    break;
                }

            }
            // The house number follows the road after a space, e.g. road "Main Street" with
            // house_number "5" gives "Main Street 5".
            if (addressObj.has("road")) {
                address += delim + addressObj.getString("road");
                delim = ", ";
                if (addressObj.has("house_number")) {
                    address += " " + addressObj.getString("house_number");
                }
            }

            // State takes precedence, so the city appears only when no state is present.
            if (addressObj.has("state")) {
                address += delim + addressObj.getString("state");
                delim = ", ";
            } else if (addressObj.has("city")) {
                address += delim + addressObj.getString("city");
                delim = ", ";
            }
            // Worked example: {amenity: Cafe, road: Main Street, house_number: 5, city:
            // Springfield, country: Utopia} gives "Cafe, Main Street 5, Springfield, Utopia".
            if (addressObj.has("country")) {
                address += delim + addressObj.getString("country");
            }
        } catch (JSONException e) {
            // Ungültige Daten
        }
        // Empty when no field matches; after a JSONException, the label built so far is returned.
        return address;

    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which gives false here.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     *Zeichnet Anzahl der Icons welche zusammengefasst sind auf das
     * Icon-Bitmap.
     *
     * @param context
     * @param number Anzahl der Icons
     * @param originalIcon Das Bitmap
     * @return Bitmap mit eingezeichneter Anzahl der Icons
     */

    public static Bitmap drawGroupIcons(Context context,int number,Bitmap originalIcon){
        // Draws directly into originalIcon, so the caller's bitmap must be mutable; it is changed
        // in place and the same instance is returned.
        Canvas canvas = new Canvas(originalIcon);
        // getDimension gives the large text size in pixels, which becomes the font size.
        float scale = context.getResources().getDimension(R.dimen.text_size_large);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAlpha(255);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
        paint.setTextSize(scale);
        // The text is centered horizontally, and its baseline sits half a text size below the
        // middle to center the digits vertically, e.g. a 100 px icon with 30 px text gets its
        // baseline at y 65.
        canvas.drawText(String.valueOf(number), originalIcon.getWidth()/2f, originalIcon.getHeight()/2f + scale/2f, paint);
        return originalIcon;
    }
}
