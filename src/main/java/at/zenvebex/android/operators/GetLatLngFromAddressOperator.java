/*
 * Looks up the coordinates of one address on a background thread with the given Geocoder, shows
 * the given view while the lookup runs and hides it afterwards, then hands the trimmed address and
 * the coordinates to the callback on the UI thread. The view and the callback are held through
 * weak references, so either may already be gone, and in that case that step is skipped.
 */
package at.zenvebex.android.operators;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class GetLatLngFromAddressOperator extends AsyncTask<String, Void, String> {
    private final Geocoder geocoder;

    private WeakReference<GetLatLngFromAddressCallback> callbackRef;
    private WeakReference<View> viewRef;

    private String address;
    /**
     * 361.0 lies outside the range any latitude or longitude can take, so it stays in both fields
     * whenever no location is found.
     */
    private double latitude = 361.0;
    private double longitude = 361.0;

    public GetLatLngFromAddressOperator(GetLatLngFromAddressCallback callback, View view, Geocoder geocoder) {
        this.geocoder = geocoder;

        this.callbackRef = new WeakReference<GetLatLngFromAddressCallback>(callback);
        this.viewRef = new WeakReference<View>(view);
    }

    @Override
    protected String doInBackground(String... params) {
        this.address = params[0];

        this.latitude = 361.0;
        this.longitude = 361.0;

        // A null address becomes an empty string and is reported back that way; an empty or blank
        // address skips the Geocoder call entirely.
        this.address = this.address == null ? "" : this.address.trim();
        if (!this.address.equals("")) {
            List<Address> listLocation = null;

            try {
                // At most one result is requested and only the first is used; an IOException or an
                // empty list leaves both coordinates at 361.0.
                listLocation = this.geocoder.getFromLocationName(this.address, 1);
            } catch (IOException ex) {
                listLocation = null;
            }

            if (listLocation != null && listLocation.size() > 0) {
                this.latitude = listLocation.get(0).getLatitude();
                this.longitude = listLocation.get(0).getLongitude();
            }
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        if (this.viewRef != null) {
            View view = this.viewRef.get();
            if( view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }

        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        if (this.viewRef != null) {
            View view = this.viewRef.get();
            if( view != null) {
                view.setVisibility(View.GONE);
            }
        }

        if( this.callbackRef != null) {
            GetLatLngFromAddressCallback callback = this.callbackRef.get();
            if (callback != null) {
                callback.onGetLatLngFromAddressCompleted( this.address, this.latitude, this.longitude);
            }
            // Dropping the reference means the callback is invoked at most once for this task.
            this.callbackRef = null;
        }

        super.onPostExecute(result);
    }

    /**
     * Classe che definisce il callback da fare assumere alle classi che richiamano il task operatore
     * per ricereare la localizzazione geografica da un indirizzo 
     */
    public interface GetLatLngFromAddressCallback {
        public abstract void onGetLatLngFromAddressCompleted( String address, double latitude, double longitude);
    }
}
