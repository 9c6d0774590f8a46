/*
 * Tracks the device position through Google Play services' fused location provider, and falls back
 * to the platform location service when no update has arrived yet. startListening builds and
 * connects a GoogleApiClient. The asynchronous onConnected callback then creates the request,
 * subscribes this object, and only there sets listening, so pause, resume and stop do nothing
 * until that callback has run. Each update is cached in lastLocation, which getLastKnownLocation
 * returns before it asks the platform providers.
 */
package com.alnoto.aroeffis.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.alnoto.aroeffis.util.Utils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationManager implements ILocationManager, ConnectionCallbacks, LocationListener {

    /**
     * Used for the permission checks, the platform location service and the client builder.
     */
    private Context context;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * Set by each fused update, and also overwritten while scanning providers in
     * getLastKnownLocation.
     */
    private Location lastLocation;
    /**
     * True only between onConnected and stopListening.
     */
    private boolean listening = false;

    public LocationManager(Context context) {
        this.context = context;
    }

    @Override
    public void startListening() {
        // A second call before onConnected has set the flag builds and connects another client.
        if (!listening
                && Utils.deviceHasGrantedPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
            buildApiClient();
            Log.d(LocationManager.class.getSimpleName(), "restart listening");
        }
    }

    @Override
    public void resumeListening() {
        // Re-subscribes with the request created in onConnected; pausing keeps the connection, so
        // no rebuild is needed.
        if (listening) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            Log.d(LocationManager.class.getSimpleName(), "resume listening");
        }
    }

    @Override
    public void pauseListening() {
        if (listening) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            Log.d(LocationManager.class.getSimpleName(), "pause listening");
        }
    }

    @Override
    public void stopListening() {
        if (listening) {
            // After disconnecting, only startListening can bring updates back, by building a new
            // client.
            apiClient.disconnect();
            listening = false;
            Log.d(LocationManager.class.getSimpleName(), "stop listening");
        }
    }

    @Override
    public Location getLastKnownLocation() {
        if (lastLocation != null) {
            return lastLocation;
        } else {
            // Fully qualified because this class shares the platform service's simple name.
            android.location.LocationManager locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location bestLastKnownLocation = null;
            // getProviders(true) yields only enabled providers. Accuracy is a radius in metres, so
            // smaller wins: with network at 40 and gps at 12, best starts as the network fix and
            // is then replaced by gps.
            for (String provider : locationManager.getProviders(true)) {
                if (Utils.deviceHasGrantedPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
                    // If the last provider visited gives a non-null reading, the field keeps it
                    // and later calls return it without scanning again.
                    lastLocation = locationManager.getLastKnownLocation(provider);
                }
                if (bestLastKnownLocation == null) {
                    bestLastKnownLocation = lastLocation;
                }
                if (lastLocation != null && bestLastKnownLocation != null &&
                        lastLocation.getAccuracy() < bestLastKnownLocation.getAccuracy()) {
                    bestLastKnownLocation = lastLocation;
                }
            }
            if (bestLastKnownLocation != null) {
                Log.d(LocationManager.class.getSimpleName(), "Got last known location: " + bestLastKnownLocation.getLatitude()
                        + "," + bestLastKnownLocation.getLongitude() + "," + bestLastKnownLocation.getAltitude());
            } else {
                Log.d(LocationManager.class.getSimpleName(), "Could not determine any location");
            }
            return bestLastKnownLocation;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(LocationManager.class.getSimpleName(), "GoogleApiClient connected.");
        // Updates every 10000 ms, no faster than every 2000 ms, at high accuracy; resumeListening
        // reuses this request.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(2000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        // Set only after the subscription, so the other lifecycle methods act on a live
        // connection.
        listening = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        Log.d(LocationManager.class.getSimpleName(), "Location changed: " + lastLocation.getLatitude()
                + "," + lastLocation.getLongitude() + "," + lastLocation.getAltitude());
    }

    private synchronized void buildApiClient() {
        Log.d(LocationManager.class.getSimpleName(), "Building GoogleApiClient");
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        // connect returns at once, and onConnected runs later.
        apiClient.connect();
    }
}
