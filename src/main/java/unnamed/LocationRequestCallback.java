/*
 * Receives the outcome of a location updates request and logs a warning with its status code only
 * when the request failed; a success or a null status is ignored.
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import at.zenvebex.android.CoreMapActivity;

/**
 * Result of the location updates request: a refusal is logged; the map then waits for positions
 * without them.
 */
public class LocationRequestCallback implements ResultCallback<Status> {

	public LocationRequestCallback(CoreMapActivity activity) {
	}

	@Override
	public void onResult(Status status) {
		if (status != null && !status.isSuccess()) {
			Log.w("CoreMapActivity", "Location updates refused, status " + status.getStatusCode());
		}
	}
}
