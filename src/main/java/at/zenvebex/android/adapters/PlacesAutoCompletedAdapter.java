/*
 * Backs an autocomplete list whose entries are a mixed list of placemarks, place search results or
 * plain strings. PlacesFilter fills that list through the static accessors and can read the helper
 * and the point stored by setLatLng. getItem and getView turn each entry into display text,
 * picking the name or the address and an icon by entry type.
 */
package at.zenvebex.android.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import at.zenvebex.android.R;
import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.entity.GooglePlace;
import at.zenvebex.android.entity.MapquestPlace;
import at.zenvebex.android.entity.PlacemarkMarker;

import java.util.ArrayList;

import unnamed.PlacesFilter;

public class PlacesAutoCompletedAdapter extends ArrayAdapter<String> implements Filterable {
	private final KMLHelper kmlHelper;
	/**
	 * Each element is a PlacemarkMarker, MapquestPlace, GooglePlace or String. A null list counts
	 * as zero items.
	 */
	private ArrayList<Object> results;
	private double latitude = 0.0f;
	private double longitude = 0.0f;

	// Accessors for the helper classes outside this package.
	public static double getLatitude(PlacesAutoCompletedAdapter adapter) {
		return adapter.latitude;
	}

	/**
	 * Replaces the list outright and returns the same reference.
	 */
	public static ArrayList setResults(PlacesAutoCompletedAdapter adapter, ArrayList results) {
		adapter.results = results;
		return results;
	}

	public static double getLongitude(PlacesAutoCompletedAdapter adapter) {
		return adapter.longitude;
	}

	public static KMLHelper getKmlHelper(PlacesAutoCompletedAdapter adapter) {
		return adapter.kmlHelper;
	}

	public static ArrayList getResults(PlacesAutoCompletedAdapter adapter) {
		return adapter.results;
	}

	public PlacesAutoCompletedAdapter(Context context) {
		super(context, R.layout.layout_list_places_autocompleted);
		this.kmlHelper = new KMLHelper(context);
	}
	
	public void setLatLng(double lat,double lng){
		this.latitude = lat;
		this.longitude = lng;
	}	

	@Override
	public int getCount() {
		return this.results == null ? 0 : this.results.size();
	}

	@Override
	public String getItem(int index) {
		if(this.results==null){
			return "";
		}
		Object object =  this.results.get(index);
		if(object instanceof PlacemarkMarker){
			return ((PlacemarkMarker)object).getName();
		}else if(object instanceof MapquestPlace){
			return ((MapquestPlace)object).getName();
		}else if(object instanceof GooglePlace){
			GooglePlace place = (GooglePlace)object;
			// A GooglePlace without a name uses its address when there is one. Otherwise the name
			// is returned as it is, even if empty or null.
			if((place.getName()==null||place.getName().equals("")) && place.getAddress()!=null){
				return place.getAddress();
			}else{
				return place.getName();
			}

		}else{
			// Any other element is cast to String.
			return (String)object;
		}
	}
	
	public Object getItemObject(int index) {
		// Gives null, rather than throwing, when there are no results or the index is past the
		// end.
		return this.results!=null && this.results.size()>index ? this.results.get(index):null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView v = (TextView) view;
		if (v != null) {
			v.setCompoundDrawablesWithIntrinsicBounds(this.results.get(position) instanceof PlacemarkMarker ? R.drawable.ic_pm_placemark : R.drawable.ic_autocomplete_pin, 0, 0, 0);
			Object object = this.results.get(position);
			if (object!=null && object instanceof GooglePlace) {
				GooglePlace place = (GooglePlace)object;
				String name = place.getName();
				String address = place.getAddress();
				// A GooglePlace with both a name and an address is shown on two lines, the name
				// over a smaller address, through HTML.
				if(name!=null && !name.equals("")&& address!=null && !address.equals("")){				
					v.setText(Html.fromHtml(name+"<br/><small>"+address+"</small>"));
				}
			}
		}
		return view;
	}

	@Override
	public Filter getFilter() {
		return new PlacesFilter(this);
	}
}
