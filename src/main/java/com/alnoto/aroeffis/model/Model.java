/*
 * Builds and holds one data-access object, one location manager and one sensor manager for a
 * context, and hands them out unchanged through its getters.
 */
package com.alnoto.aroeffis.model;

import android.content.Context;

import com.alnoto.aroeffis.dao.DAO;
import com.alnoto.aroeffis.dao.DAOException;
import com.alnoto.aroeffis.dao.IDAO;
import com.alnoto.aroeffis.location.ILocationManager;
import com.alnoto.aroeffis.location.LocationManager;
import com.alnoto.aroeffis.sensor.ISensorManager;
import com.alnoto.aroeffis.sensor.SensorManager;

public class Model implements IModel {

    private IDAO dao;
    private ILocationManager locationManager;
    private ISensorManager sensorManager;

    public Model(Context context) throws ModelException {
        try {
            dao = new DAO(context);
        } catch (DAOException e) {
            throw new ModelException(e.getMessage());
        }
        // Both managers get the same context as the DAO.
        locationManager = new LocationManager(context);
        sensorManager = new SensorManager(context);
    }

    public IDAO getDao() {
        return dao;
    }

    public ILocationManager getLocationManager() {
        return locationManager;
    }

    public ISensorManager getSensorManager() {
        return sensorManager;
    }
}
