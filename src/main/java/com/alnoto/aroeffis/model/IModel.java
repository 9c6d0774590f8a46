/*
 * Gives presenters access to the data store, the location tracker and the sensor tracker.
 */
package com.alnoto.aroeffis.model;

import com.alnoto.aroeffis.dao.IDAO;
import com.alnoto.aroeffis.location.ILocationManager;
import com.alnoto.aroeffis.sensor.ISensorManager;

public interface IModel {

    IDAO getDao();

    ILocationManager getLocationManager();

    ISensorManager getSensorManager();
}
