package at.zenvebex.android.fragments;

/**
 * Ready notification without arguments, separate from the Google Maps callback the fragment
 * implements.
 */
public interface GoogleMapFragment$OnMapReadyCallback {
    /**
     * Called when the GoogleMap is ready to be used.
     */
    void onMapReady();
}
