/*
 * Application subclass that creates one analytics Tracker on demand, named after the package.
 */
package at.zenvebex.mapin;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application: holds the analytics tracker that the screens report to.
 */
public class MAPinApplication extends Application {

	private Tracker tracker;

	/**
	 * The tracker is created on first use and shared by every screen.
	 */
	public synchronized Tracker getDefaultTracker() {
		// The method is synchronized, so concurrent first calls cannot create two trackers.
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
		}
		return tracker;
	}
}
