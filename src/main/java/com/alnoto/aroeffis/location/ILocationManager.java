/*
 * Lifecycle controls for location updates, plus a query for the latest known device location.
 */
package com.alnoto.aroeffis.location;

import android.location.Location;

public interface ILocationManager {

    void startListening();

    void resumeListening();

    void pauseListening();

    void stopListening();

    Location getLastKnownLocation();
}
