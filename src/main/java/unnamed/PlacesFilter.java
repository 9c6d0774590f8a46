/*
 * Builds autocomplete results for the search box. Filter runs performFiltering off the main
 * thread, where it gathers placemark matches from the adapter's KMLHelper around the adapter's
 * latitude and longitude and then adds online results. publishResults hands the list to the
 * adapter on the main thread.
 */
package unnamed;

import android.database.Cursor;
import android.widget.Filter;

import at.zenvebex.android.adapters.PlacesAutoCompletedAdapter;
import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.data.UserData;
import at.zenvebex.android.entity.PlacemarkMarker;
import at.zenvebex.android.utils.GoogleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Search of the map's search box: own placemarks nearest first, then the places of the online
 * search chosen in the settings.
 */
public class PlacesFilter extends Filter {
    private final PlacesAutoCompletedAdapter adapter;

    public PlacesFilter(PlacesAutoCompletedAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        // Null or empty text returns no values and count 0, which publishResults treats as an
        // invalidate.
        if (constraint == null || constraint.length() == 0) {
            return filterResults;
        }
        String query = constraint.toString();
        // Holds two kinds of items, PlacemarkMarker rows first and then what the online search
        // returns, so readers must check each item's type.
        ArrayList<Object> results = new ArrayList<Object>();
        KMLHelper kmlHelper = PlacesAutoCompletedAdapter.getKmlHelper(adapter);
        Cursor cursor = kmlHelper.searchPlacemark(PlacesAutoCompletedAdapter.getLatitude(adapter),
                PlacesAutoCompletedAdapter.getLongitude(adapter), query);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                results.add(new PlacemarkMarker(cursor));
            }
            cursor.close();
        }
        // Only the Google Maps setting uses Google; every other search type uses MapQuest.
        List<?> places = UserData.currentSearchType == UserData.SEARCH_TYPE.GOOGLEMAPS
                ? GoogleUtils.getLocations(query) : GoogleUtils.getMapquestLocations(query);
        if (places != null) {
            results.addAll(places);
        }
        filterResults.values = results;
        filterResults.count = results.size();
        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // With no results the adapter is invalidated and its stored list is left as it was.
        if (results != null && results.count > 0) {
            PlacesAutoCompletedAdapter.setResults(adapter, (ArrayList) results.values);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }
}
