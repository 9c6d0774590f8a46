/*
 * Contract for the main screen's presenter. It covers lifecycle calls (restart, pause, resume,
 * stop), queries for stations and for lines by transport type, a free-text search, and real-time
 * data for one station. The list-returning queries report failures as CannotPresentDataException.
 */
package com.alnoto.aroeffis.presenter;

import android.location.Location;

import com.alnoto.aroeffis.entity.Line;
import com.alnoto.aroeffis.entity.Station;

import java.util.ArrayList;
import java.util.List;

public interface IMainPresenter {

    Location getCurrentLocation();

    void restart();

    void pause();

    void resume();

    void stop();

    ArrayList<Station> getStations(Line line) throws CannotPresentDataException;

    ArrayList<Station> getAllStations() throws CannotPresentDataException;

    ArrayList<Line> getAllTramLines() throws CannotPresentDataException;

    ArrayList<Line> getAllBusLines() throws CannotPresentDataException;

    ArrayList<Line> getAllMetroLines() throws CannotPresentDataException;

    ArrayList<Line> getAllRegionalLines() throws CannotPresentDataException;

    void search(String query);

    ArrayList<Line> getRealTimeData(Station station) throws CannotPresentDataException;

    List<Station> getStationsAround() throws CannotPresentDataException;
}
