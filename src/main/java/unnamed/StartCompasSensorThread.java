/*
 * A thread whose only work is one startService call for CompasSensorService with the stored
 * context; callers must call start() for it to run.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import at.zenvebex.android.service.CompasSensorService;

/**
 * Starts the compass service off the caller's thread.
 */
public class StartCompasSensorThread extends Thread {
	private final Context context;

	public StartCompasSensorThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		context.startService(new Intent(context, CompasSensorService.class));
	}
}
