/*
 * Fuses accelerometer and magnetometer readings into a device orientation for one registered
 * callback. onSensorChanged smooths each reading with lowPassFilter. Once both readings exist,
 * updateOrientation builds and remaps a rotation matrix and passes azimuth, pitch and roll to the
 * callback. registerCallback must come before startListening, because updateOrientation invokes
 * the callback without checking it.
 */
package com.alnoto.aroeffis.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class SensorManager implements SensorEventListener, ISensorManager {

    /**
     * Null until each sensor's first event arrives; updateOrientation waits until both are set.
     */
    private float[] accelerometerValues;
    private float[] compassValues;

    private Sensor magnetometer;
    private Sensor accelerometer;
    private android.hardware.SensorManager sensorManager;

    private OrientationChangedCallback callback;
    private Context context;

    public SensorManager(Context context) {
        sensorManager = (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        this.context = context;
    }

    @Override
    public void registerCallback(OrientationChangedCallback callback) {
        this.callback = callback;
    }

    @Override
    public void startListening() {
        sensorManager.registerListener(this, accelerometer, android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, magnetometer, android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void stopListening() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public float[] getAccelerometerValue() {
        return accelerometerValues;
    }

    @Override
    public float[] getCompassValue() {
        return compassValues;
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                // The event array is cloned because the framework may reuse it. The filtered array
                // is cloned too, so each stored reading is a fresh array.
                compassValues = lowPassFilter(event.values.clone(), compassValues).clone();
                updateOrientation();
                break;
            case Sensor.TYPE_ACCELEROMETER:
                accelerometerValues = lowPassFilter(event.values.clone(), accelerometerValues).clone();
                updateOrientation();
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void updateOrientation() {
        if (accelerometerValues == null || compassValues == null)
            return;

        float[] rotationMatrix = new float[9];
        float[] I = new float[9];

        // This returns false when the readings yield no usable rotation, and that update is then
        // skipped.
        boolean success = android.hardware.SensorManager.getRotationMatrix(rotationMatrix, I, accelerometerValues, compassValues);

        if (!success)
            return;

        float[] remappedR = new float[9];

        // Remaps the axes so the angles describe a device held upright rather than lying flat.
        android.hardware.SensorManager.remapCoordinateSystem(rotationMatrix,
                android.hardware.SensorManager.AXIS_X,
                android.hardware.SensorManager.AXIS_Z, remappedR);

        float[] orientationMatrix = new float[3];

        // Fills azimuth, pitch and roll, in radians, in that order.
        android.hardware.SensorManager.getOrientation(remappedR, orientationMatrix);

        callback.orientationChanged(orientationMatrix);
    }

    /**
     * Smoothing with factor 0.2 moves the output a fifth of the way toward each reading, so an
     * output of 10 and an input of 20 give 12. A null output seeds the filter with the input;
     * otherwise the output array is updated in place.
     */
    private static float[] lowPassFilter(float[] input, float[] output) {
        if (output == null)
            return input;
        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + 0.2f * (input[i] - output[i]);
        }
        return output;
    }
}
