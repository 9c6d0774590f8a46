/*
 * AsyncTask that runs the station search off the UI thread through the presenter's DAO. On the UI
 * thread it then builds a MatrixCursor of suggestions and gives both the list and the cursor to
 * the presenter's view.
 */
package unnamed;

import android.app.SearchManager;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.util.Log;

import com.alnoto.aroeffis.dao.DAOException;
import com.alnoto.aroeffis.entity.Station;
import com.alnoto.aroeffis.presenter.MainPresenter;

import java.util.ArrayList;

/**
 * Looks up the stations whose name contains the query and hands them to the main view, with a
 * suggestion cursor (one row per station: its index in the list and its name).
 */
public class SearchTask extends AsyncTask<Void, Void, ArrayList<Station>> {

    private final MainPresenter presenter;
    private final String query;

    public SearchTask(MainPresenter presenter, String query) {
        this.presenter = presenter;
        this.query = query;
    }

    @Override
    protected ArrayList<Station> doInBackground(Void... params) {
        try {
            return MainPresenter.getDao(presenter).searchStations(query);
        } catch (DAOException e) {
            Log.w("SearchTask", e.getMessage());
            return new ArrayList<Station>();
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Station> stations) {
        // Two columns: the _ID column and SUGGEST_COLUMN_TEXT_1, the text shown for each
        // suggestion.
        MatrixCursor cursor = new MatrixCursor(new String[] { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1 });
        for (int i = 0; i < stations.size(); i++) {
            // _ID is the station's index: for stations [A, B] the rows are (0, A) and (1, B), so a
            // suggestion's id indexes the list passed with it.
            cursor.addRow(new Object[] { i, stations.get(i).getName() });
        }
        MainPresenter.getView(presenter).updateSuggestions(stations, cursor);
    }
}
