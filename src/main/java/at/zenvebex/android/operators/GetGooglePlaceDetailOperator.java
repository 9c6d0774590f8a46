/*
 * Fetches details for one place on a background thread, showing a loading view while the task runs
 * and hiding it afterwards, then passes the place to a weakly held callback. The place field is
 * replaced by the result of GoogleUtils.getGooglePlaceDetail, looked up by the original place's
 * reference.
 */
package at.zenvebex.android.operators;

import android.os.AsyncTask;
import android.view.View;

import at.zenvebex.android.entity.GooglePlace;
import at.zenvebex.android.utils.GoogleUtils;

import java.lang.ref.WeakReference;

/**
 * Class implement get one Google Place details
 *
 */
public class GetGooglePlaceDetailOperator extends AsyncTask<String, Void, String>{

	private WeakReference<GetGooglePlaceDetailCallback> callback;
	private GooglePlace place;
	private final WeakReference<View> view;

	public interface GetGooglePlaceDetailCallback {
		/**
		 * get google place detail action callback
		 * @param place response place
		 */
		void onGetGooglePlaceDetailCompleted(GooglePlace place);
	}

	public GetGooglePlaceDetailOperator(GetGooglePlaceDetailCallback callback,
			View view, GooglePlace place){
		this.place = place;
		this.callback = new WeakReference<GetGooglePlaceDetailCallback>(callback);
		this.view = new WeakReference<View>(view);
	}
	
	@Override
	protected String doInBackground(String... arg0) {
		if(place != null){
			try{
				// Whatever this call returns replaces place; if it throws, the original place is
				// passed on unchanged, and a null place skips the lookup.
				place = GoogleUtils.getGooglePlaceDetail(place.getReference());
			}catch(Exception ex){
				
			}
		}
		return null;
	}
	/**
     * before running show the loading view
     */
	@Override
	protected void onPreExecute() {
		if (view != null) {
        	View myView = view.get();
        	if(myView != null){
        		myView.setVisibility(View.VISIBLE);
        	}
        }
		super.onPreExecute();
	}

	/**
     * final, hide the loading view and pass the place to the callback
     */
    @Override
    protected void onPostExecute(String result) {
    	if (view != null) {
        	View myView = view.get();
        	if(myView != null){
        		myView.setVisibility(View.GONE);
        	}
        }
    	// Both the callback and the view are weak references, so a receiver or view that has been
    	// collected is skipped; the callback is cleared after one notification.
    	if (callback != null) {
            GetGooglePlaceDetailCallback actionBarActivity = callback.get();
            if (actionBarActivity != null) {
            	actionBarActivity.onGetGooglePlaceDetailCompleted(place);
            }
            callback = null;
        }
        super.onPostExecute(result);
    }
}
