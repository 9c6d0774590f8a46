/*
 * What an AR screen needs: current location, distance updates and shutdown.
 */
package com.alnoto.aroeffis.presenter;

import android.location.Location;

public interface IARPresenter {

    Location getCurrentLocation();

    void distanceUpdated(int distance);

    void stop();
}
