/*
 * Receiver for each orientation array computed from sensor readings.
 */
package com.alnoto.aroeffis.sensor;

public interface OrientationChangedCallback {
    void orientationChanged(float[] orientation);
}
