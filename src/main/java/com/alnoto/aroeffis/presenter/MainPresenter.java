/*
 * Serves the main screen by mapping its lifecycle calls onto the location manager and forwarding
 * station and line queries to the DAO. It starts a SearchTask for free-text queries and fetches
 * real-time data through a REST service. Each DAOException or ServiceException is rethrown as
 * CannotPresentDataException carrying only its message.
 */
package com.alnoto.aroeffis.presenter;

import android.content.Context;

import com.alnoto.aroeffis.dao.DAOException;
import com.alnoto.aroeffis.dao.IDAO;
import com.alnoto.aroeffis.entity.Line;
import com.alnoto.aroeffis.entity.Station;
import com.alnoto.aroeffis.service.IRestService;
import com.alnoto.aroeffis.service.RestService;
import com.alnoto.aroeffis.service.ServiceException;
import com.alnoto.aroeffis.view.IMainView;

import java.util.ArrayList;

import unnamed.SearchTask;

public class MainPresenter extends AbstractPresenter implements IMainPresenter {

    private IMainView view;
    /**
     * Hides the inherited dao field; both are filled from model.getDao().
     */
    private IDAO dao;
    private IRestService restService;

    // accessors used by the search task
    public static IDAO getDao(MainPresenter presenter) {
        return presenter.dao;
    }

    public static IMainView getView(MainPresenter presenter) {
        return presenter.view;
    }

    public MainPresenter(Context context, IMainView view) {
        super(context);
        this.view = view;
        dao = model.getDao();
        restService = new RestService();
    }

    public void restart() {
        // With the model's LocationManager, this connects a new client only if it is not already
        // listening and fine location is granted.
        locationManager.startListening();
    }

    public void pause() {
        // Drops updates but keeps the connection, so resume can re-subscribe without reconnecting.
        locationManager.pauseListening();
    }

    public void resume() {
        locationManager.resumeListening();
    }

    public void stop() {
        // Disconnects, so restart is then needed to get updates again.
        locationManager.stopListening();
    }

    public ArrayList<Station> getStations(Line line) throws CannotPresentDataException {
        try {
            return dao.getStations(line);
        } catch (DAOException e) {
            throw new CannotPresentDataException(e.getMessage());
        }
    }

    public ArrayList<Station> getAllStations() throws CannotPresentDataException {
        try {
            return dao.getAllStations();
        } catch (DAOException e) {
            throw new CannotPresentDataException(e.getMessage());
        }
    }

    public ArrayList<Line> getAllTramLines() throws CannotPresentDataException {
        try {
            return dao.getAllTramLines();
        } catch (DAOException e) {
            throw new CannotPresentDataException(e.getMessage());
        }
    }

    public ArrayList<Line> getAllBusLines() throws CannotPresentDataException {
        try {
            return dao.getAllBusLines();
        } catch (DAOException e) {
            throw new CannotPresentDataException(e.getMessage());
        }
    }

    public ArrayList<Line> getAllMetroLines() throws CannotPresentDataException {
        try {
            return dao.getAllMetroLines();
        } catch (DAOException e) {
            throw new CannotPresentDataException(e.getMessage());
        }
    }

    public ArrayList<Line> getAllRegionalLines() throws CannotPresentDataException {
        try {
            return dao.getAllRegionalLines();
        } catch (DAOException e) {
            throw new CannotPresentDataException(e.getMessage());
        }
    }

    public void search(String query) {
        // Each call creates and runs a fresh task with this presenter and the query.
        SearchTask searchTask = new SearchTask(this, query);
        searchTask.execute();
    }

    public ArrayList<Line> getRealTimeData(Station station) throws CannotPresentDataException {
        try {
            // Fills the station's rbl numbers from the DAO only when its list is empty, so
            // stations from getStationsAround, which were already filled there, skip the lookup.
            if (station.getRblNumbers().isEmpty()) {
                dao.addLinesAndRblNumbers(station);
            }
            // The REST service is queried with the rbl numbers alone, not the station.
            return restService.getRealTimeData(station.getRblNumbers());
        } catch (ServiceException e) {
            throw new CannotPresentDataException(e.getMessage());
        } catch (DAOException e) {
            throw new CannotPresentDataException(e.getMessage());
        }
    }
}
