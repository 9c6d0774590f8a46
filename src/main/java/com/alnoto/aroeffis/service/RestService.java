/*
 * Builds the real-time monitor request for the given rbl numbers, downloads the JSON, and turns
 * every entry of each monitor's lines array into a Line, returned sorted. downloadRealTimeData
 * fetches the text through Utils.downloadFromUrl. getRealTimeData parses data.monitors, takes each
 * monitor's rbl from its locationStop attributes and reads each line's first two departures.
 * Network and JSON failures both surface as ServiceException.
 */
package com.alnoto.aroeffis.service;

import android.util.Log;

import com.alnoto.aroeffis.entity.Line;
import com.alnoto.aroeffis.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestService implements IRestService {

    @Override
    public ArrayList<Line> getRealTimeData(List<String> rblNumbers) throws ServiceException {
        ArrayList<Line> results = new ArrayList<>();

        // Null or empty input returns an empty list without making a network request.
        if (rblNumbers == null || rblNumbers.isEmpty())
            return results;

        String url = "http://www.wienerlinien.at/ogd_realtime/monitor?sender=YOUR_SENDER_ID";
        // Each value is appended as its own rbl parameter, so 123 and 456 add &rbl=123&rbl=456.
        url = Utils.addParametersToUrl(url, "rbl", rblNumbers);

        try {
            JSONArray x = new JSONObject(downloadRealTimeData(url)).getJSONObject("data").getJSONArray("monitors");
            for (int j = 0; j < x.length(); j++) {
                JSONObject o = x.getJSONObject(j);
                String rblNumber = o.getJSONObject("locationStop").getJSONObject("properties").getJSONObject("attributes").getString("rbl");
                JSONArray a = o.getJSONArray("lines");

                for (int i = 0; i < a.length(); i++) {
                    JSONObject l = a.getJSONObject(i);
                    Line line = new Line();
                    line.setRblNumber(rblNumber);
                    line.setName(l.getString("name"));
                    line.setDirection(l.getString("towards"));
                    // The next-departure fields start as copies of the line's own values, so they
                    // stay filled when there is no second departure or it carries no vehicle.
                    line.setDirectionNext(l.getString("towards"));
                    line.setBarrierFree(l.getBoolean("barrierFree"));
                    line.setBarrierFreeNext(l.getBoolean("barrierFree"));

                    line.setTraffic(l.getBoolean("trafficjam"));
                    line.setLineType(Utils.getLineType(l.getString("type")));

                    JSONArray departures = l.getJSONObject("departures").getJSONArray("departure");

                    // The first departure sets countdown only if its departureTime has one;
                    // otherwise the Line keeps its default.
                    if (departures.length() > 0) {
                        JSONObject countdown = departures.getJSONObject(0).getJSONObject("departureTime");
                        if (countdown.has("countdown")) {
                            line.setCountdown(countdown.getInt("countdown"));
                        }
                    }
                    if (departures.length() > 1) {
                        JSONObject countdown2 = departures.getJSONObject(1).getJSONObject("departureTime");
                        if (countdown2.has("countdown")) {
                            line.setCountdownNext(countdown2.getInt("countdown"));
                        }

                        // A vehicle entry on the second departure overrides the copied direction
                        // and barrier-free values.
                        if (departures.getJSONObject(1).has("vehicle")) {
                            JSONObject nextVehicle = departures.getJSONObject(1).getJSONObject("vehicle");
                            line.setBarrierFreeNext(nextVehicle.getBoolean("barrierFree"));
                            line.setDirectionNext(nextVehicle.getString("towards"));
                        }
                    }
                    results.add(line);
                    Log.d("RestService", "Added real time data for: " + line);
                }
            }
        } catch (JSONException e) {
            Log.w("RestService", e.getMessage());
            // Any missing key or wrong type aborts the whole call and discards the lines already
            // parsed.
            throw new ServiceException(e.getMessage());
        }
        // The order comes from Line's natural ordering.
        Collections.sort(results);
        return results;
    }

    @Override
    public String downloadRealTimeData(String url) throws ServiceException {
        // the url carries the sender key, so it is not logged
        Log.d("RestService", "Downloading real time data");
        try {
            return Utils.downloadFromUrl(url);
        } catch (IOException e) {
            // An IOException, including one from a malformed URL, is rewrapped with only its
            // message kept.
            throw new ServiceException(e.getMessage());
        }
    }
}
