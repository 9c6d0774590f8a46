/*
 * Item click handler for the map search drop-down. It hides the keyboard and clears the focus,
 * then takes the object at the clicked position from the activity's places adapter and branches on
 * its type. Items of any other type do nothing.
 */
package unnamed;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.GooglePlace;
import at.zenvebex.android.entity.PlacemarkMarker;
import at.zenvebex.android.operators.GetGooglePlaceDetailOperator;
import at.zenvebex.android.ui.AutoCompleteTextViewPlus;

/**
 * A chosen search result: an own placemark opens in the editor; a place with a position goes on
 * the map with the search marker; a place known only by its reference is looked up first.
 */
public class SearchItemClickListener implements AdapterView.OnItemClickListener {

    private final CoreMapActivity activity;
    private final AutoCompleteTextViewPlus searchView;

    public SearchItemClickListener(CoreMapActivity activity, AutoCompleteTextViewPlus searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.hideSoftKeyboard(searchView.getWindowToken());
        searchView.clearFocus();

        // The item is looked up by position; the id argument is not used.
        Object item = CoreMapActivity.getPlacesAdapter(activity).getItemObject(position);
        if (item instanceof PlacemarkMarker) {
            // Without a KMLHelper the placemark cannot be read, so the click does nothing beyond
            // closing the keyboard.
            if (activity.kmlHelper != null) {
                activity.stopFollowCurrentPosition();
                // The cursor is closed right after showPlacemarkEditor returns, so the editor must
                // read what it needs during that call; a null cursor is passed on as it is.
                Cursor data = activity.kmlHelper.getPlacemarkDetail(((PlacemarkMarker) item).getId());
                CoreMapActivity.showPlacemarkEditor(activity, data);
                if (data != null) {
                    data.close();
                }
            }
        } else if (item instanceof GooglePlace) {
            GooglePlace place = (GooglePlace) item;
            // A place that already has valid coordinates goes straight to the same detail callback
            // the lookup reports to, so both paths end alike.
            if (place.isLatLngValid()) {
                CoreMapActivity.getPlaceDetailCallback(activity).onGetGooglePlaceDetailCompleted(place);
            } else {
                // Otherwise the details are fetched first, with the activity's loading view, and
                // the result goes to that same callback.
                new GetGooglePlaceDetailOperator(CoreMapActivity.getPlaceDetailCallback(activity),
                        activity.loadingView, place).execute();
            }
        }
    }
}
