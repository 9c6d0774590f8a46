/*
 * Bridges orientation sensor events to the AR view. Every call forwards the orientation together
 * with the presenter's current distance. Station reloads are throttled by a timestamp that lives
 * on the presenter and is read and written through ARPresenter.getLastUpdate and setLastUpdate.
 */
package unnamed;

import android.util.Log;

import com.alnoto.aroeffis.presenter.ARPresenter;
import com.alnoto.aroeffis.presenter.CannotPresentDataException;
import com.alnoto.aroeffis.sensor.OrientationChangedCallback;
import com.alnoto.aroeffis.view.ar.IARView;

/**
 * Hands each orientation to the AR view with the presenter's distance, and reloads the nearest
 * stations at most every 20 seconds.
 */
public class ARViewCallback implements OrientationChangedCallback {

    /**
     * Milliseconds between station reloads, compared against differences of
     * System.currentTimeMillis.
     */
    private static final long STATION_UPDATE_INTERVAL = 20000L;

    private final ARPresenter presenter;
    private final IARView view;

    public ARViewCallback(ARPresenter presenter, IARView view) {
        this.presenter = presenter;
        this.view = view;
    }

    @Override
    public void orientationChanged(float[] orientation) {
        long now = System.currentTimeMillis();
        if (now - ARPresenter.getLastUpdate(presenter) >= STATION_UPDATE_INTERVAL) {
            // The timestamp is set before the load, so a failed load also waits the full 20
            // seconds rather than retrying on every sensor event.
            ARPresenter.setLastUpdate(presenter, now);
            try {
                view.updateStations(presenter.getStationsAround());
            } catch (CannotPresentDataException e) {
                // A failure is only logged: the view keeps its previous stations and the
                // orientation update below still runs.
                Log.w("ARViewCallback", e.getMessage());
            }
        }
        // updateView redraws, so it comes after the station list
        view.updateView(orientation, ARPresenter.getDistance(presenter));
    }
}
