/*
 * Connects the sensor manager to an AR view. The constructor starts sensor listening and registers
 * a callback that holds this presenter and the view. Its lastUpdate and distance state is exposed
 * to that callback through the static accessors.
 */
package com.alnoto.aroeffis.presenter;

import android.content.Context;

import com.alnoto.aroeffis.sensor.ISensorManager;
import com.alnoto.aroeffis.view.ar.IARView;

import unnamed.ARViewCallback;

/**
 * Just manages the orientation request.
 */
public class ARPresenter extends AbstractPresenter implements IARPresenter {

    private ISensorManager sensorManager;
    /**
     * Replaced by distanceUpdated, and 400 until the first call.
     */
    private int distance = 400;
    /**
     * Starts 20000 ms in the past, so a time check right after construction already sees a
     * 20-second gap.
     */
    private long lastUpdate = System.currentTimeMillis() - 20000L;

    // accessors used by the sensor callback
    public static long getLastUpdate(ARPresenter presenter) {
        return presenter.lastUpdate;
    }

    public static long setLastUpdate(ARPresenter presenter, long lastUpdate) {
        presenter.lastUpdate = lastUpdate;
        return lastUpdate;
    }

    public static int getDistance(ARPresenter presenter) {
        return presenter.distance;
    }

    public ARPresenter(IARView view, Context context) {
        super(context);
        sensorManager = model.getSensorManager();
        sensorManager.startListening();
        sensorManager.registerCallback(new ARViewCallback(this, view));
    }

    @Override
    public void distanceUpdated(int distance) {
        this.distance = distance;
    }

    @Override
    public void stop() {
        sensorManager.stopListening();
    }
}
