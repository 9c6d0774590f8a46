/*
 * Map fragment that places its map view inside a TouchableWrapper and hands that wrapper to the
 * layout, so touch handling sits over the map. A move-by-touch listener may be set before or after
 * the view exists. It is stored, then attached to the wrapper either when the view is created or
 * at once if the wrapper already exists.
 */
package at.zenvebex.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class MySupportMapFragment extends SupportMapFragment {
    private View mapView;
    private TouchableWrapper wrapper;
    private TouchableWrapper.MoveByTouchListener moveByTouchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
           try {
            // create map fragment view
            mapView = super.onCreateView(inflater, parent, savedInstanceState);

            // map view overlaid by touchable wrapper
            wrapper = new TouchableWrapper(getActivity());
            wrapper.addView(mapView);

            // connect our listener to the wrapper if set
            if (moveByTouchListener != null) {
                wrapper.setOnMoveByTouchListener(moveByTouchListener);
            }
        } catch (Exception e) {
        }
        return wrapper;
    }

    /**
     * Returns the inner map view, not the wrapper that onCreateView gives to the layout.
     */
    @Override
    public View getView() {
        return mapView;
    }

    public void setOnMoveByTouchListener(TouchableWrapper.MoveByTouchListener listener){
        this.moveByTouchListener = listener;
        if (wrapper != null) {
            wrapper.setOnMoveByTouchListener(moveByTouchListener);
        }
    }
}
