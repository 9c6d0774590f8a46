/*
 * Runs the folder check on a background thread, and the screen change on the main thread after it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.File;

import at.zenvebex.android.data.Default;
import at.zenvebex.mapin.MainActivity;

/**
 * The splash screen's start-up work: makes sure the folder where the app keeps its files exists,
 * then opens the map screen and closes the splash.
 */
public class SplashLoadTask extends AsyncTask<Void, Void, Void> {

	private final Activity activity;

	public SplashLoadTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The folder comes from the default shared preferences, falling back to Default.STORE_PATH
		// when none is stored.
		String storedPath = PreferenceManager.getDefaultSharedPreferences(activity)
				.getString("pref_stored_paths", Default.STORE_PATH);
		// mkdirs also creates missing parent folders; its result is not checked, so the map screen
		// opens even if creation fails.
		new File(storedPath).mkdirs();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.startActivity(new Intent(activity, MainActivity.class));
		// finish removes the splash, so pressing back on the map screen does not return to it.
		activity.finish();
	}
}
