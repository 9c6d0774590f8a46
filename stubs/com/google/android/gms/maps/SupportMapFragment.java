// Stand-in for Google Play services' SupportMapFragment (maps cannot render here): shows an empty FrameLayout and hands a working GoogleMap stand-in to getMapAsync callbacks.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private View mapView;
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays empty here, where Play services' fragment draws the map in this view.
        mapView = new FrameLayout(inflater.getContext()) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                // Like the real map, the camera is reported once the view has its size.
                if (map != null && w > 0 && h > 0) {
                    map.reportCamera();
                }
            }
        };
        if (map != null) {
            map.view = mapView;
        }
        return mapView;
    }

    /** Like the real one, the callback runs later on the main thread; every call gets this fragment's one map. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(mapView);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
                // A view that got its size before the app set its listeners reports now.
                if (mapView != null && mapView.getWidth() > 0 && mapView.getHeight() > 0) {
                    map.reportCamera();
                }
            }
        });
    }
}
