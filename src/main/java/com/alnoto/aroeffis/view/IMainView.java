package com.alnoto.aroeffis.view;

import android.database.Cursor;

import com.alnoto.aroeffis.entity.Station;

import java.util.ArrayList;

/**
 * Implemented by the main screen to receive station suggestions together with their result cursor.
 */
public interface IMainView {

    /**
     * Method called when the suggestion list must be updated.
     *
     * @param stations list of stations for suggestions
     * @param result cursor with the suggestion results
     */
    void updateSuggestions(ArrayList<Station> stations, Cursor result);
}
