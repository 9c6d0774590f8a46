/*
 * AsyncTask that waits for the GoogleMap off the UI thread, then toggles traffic in onPostExecute.
 * getMap is read in both phases, so the map may appear at any point during the wait.
 */
package unnamed;

import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;

import at.zenvebex.android.CoreMapActivity;

/**
 * The traffic command that a sub-screen's drawer hands back (COMMAND 4): waits in the background
 * until the map is ready, at most ten seconds, then switches the map's traffic layer on or off.
 */
public class CommandTask extends AsyncTask<Void, Void, Void> {

    private final CoreMapActivity activity;

    public CommandTask(CoreMapActivity activity) {
        this.activity = activity;
    }

    private GoogleMap getMap() {
        return activity.mapFragment != null ? activity.mapFragment.getGoogleMap() : null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Up to 100 checks, 100 ms apart, make about 10 seconds in all; the loop ends early once
        // the map exists or the task is cancelled.
        for (int i = 0; i < 100 && getMap() == null && !isCancelled(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the wait and returns the same null as a normal finish.
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        GoogleMap map = getMap();
        // The map is read again here; if it never appeared, or the activity is finishing, nothing
        // is toggled.
        if (map != null && !activity.isFinishing()) {
            // Flips the current state, so a traffic layer that is on gets switched off.
            map.setTrafficEnabled(!map.isTrafficEnabled());
        }
    }
}
