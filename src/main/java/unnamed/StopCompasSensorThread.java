/*
 * Counterpart of the start thread: once started, run sends one stopService call for
 * CompasSensorService with the stored context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import at.zenvebex.android.service.CompasSensorService;

/**
 * Stops the compass service off the caller's thread.
 */
public class StopCompasSensorThread extends Thread {
	private final Context context;

	public StopCompasSensorThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		context.stopService(new Intent(context, CompasSensorService.class));
	}
}
