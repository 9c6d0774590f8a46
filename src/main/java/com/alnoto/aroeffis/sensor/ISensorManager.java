/*
 * Contract for an orientation source: callback registration, start/stop control, and the latest
 * accelerometer and compass readings.
 */
package com.alnoto.aroeffis.sensor;

public interface ISensorManager {
    public void registerCallback(OrientationChangedCallback callback);

    public void startListening();

    public void stopListening();

    public float[] getAccelerometerValue();

    public float[] getCompassValue();
}
