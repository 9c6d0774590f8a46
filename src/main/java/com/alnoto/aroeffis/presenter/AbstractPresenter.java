/*
 * Shared base of the presenters: it pulls the model from ModelFactory and caches its DAO and
 * location manager for subclasses. getStationsAround combines the two. It queries stations near
 * the current location, fills their lines, drops those without lines, stamps each with its
 * distance and returns the sorted front of the list.
 */
package com.alnoto.aroeffis.presenter;

import android.content.Context;
import android.location.Location;

import com.alnoto.aroeffis.dao.DAOException;
import com.alnoto.aroeffis.dao.IDAO;
import com.alnoto.aroeffis.entity.Station;
import com.alnoto.aroeffis.location.ILocationManager;
import com.alnoto.aroeffis.model.IModel;
import com.alnoto.aroeffis.model.ModelFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractPresenter {

    protected Context context;
    protected IModel model;
    protected IDAO dao;
    protected ILocationManager locationManager;

    public AbstractPresenter(Context context) {
        this.context = context;
        model = ModelFactory.getInstance(context);
        dao = model.getDao();
        locationManager = model.getLocationManager();
    }

    public Location getCurrentLocation() {
        return locationManager.getLastKnownLocation();
    }

    public List<Station> getStationsAround() throws CannotPresentDataException {
        Location currentLocation = locationManager.getLastKnownLocation();
        List<Station> stationsAround = new ArrayList<Station>();

        if (currentLocation == null) currentLocation = locationManager.getLastKnownLocation(); // if we don't have lastLocation let's try again

        if (currentLocation != null) {
            try {
                for (Station station : dao.getStations(currentLocation, 25)) {
                    dao.addLinesAndRblNumbers(station); // fill lines and rblNumbers array
                    Collections.sort(station.getLines()); // sort lines

                    if (!station.getLines().isEmpty()) {
                        // Distance in metres from the current fix to the station.
                        station.setDistance((double) currentLocation.distanceTo(station.getLocation()));
                        stationsAround.add(station);
                    }
                }

                Collections.sort(stationsAround); // sort stations
                // The result is a view backed by stationsAround: 20 kept stations give the first
                // 15, and 7 give all 7.
                List<Station> firstStations = stationsAround.subList(0, Math.min(15, stationsAround.size())); // keep at most the 15 nearest stations
                return firstStations;
            } catch (DAOException e) {
                // Only the message of the DAOException is carried over.
                throw new CannotPresentDataException(e.getMessage());
            }
        }

        // Reached only when no location is known, giving an empty list.
        return stationsAround;
    }
}
