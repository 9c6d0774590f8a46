/*
 * Countdown for one file with one-second ticks. Each tick stores the remaining time in the
 * placemark list adapter and redraws the list only while the right menu is showing. The finish
 * step refreshes the file from the network once.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.entity.FileOpenRefreshTimer;

/**
 * Counts down to a network file's next refresh, showing the time left in the list. When it ends
 * the file is downloaded again and the timer leaves the activity's list, so the next scheduling
 * pass sets a new one.
 */
public class FileRefreshTimer extends FileOpenRefreshTimer {

	private final CoreMapActivity activity;
	private boolean finished = false;

	public FileRefreshTimer(CoreMapActivity activity, FileOpen fileOpen, long millisInFuture) {
		// The tick interval passed up is 1000 ms, so onTick runs about once a second.
		super(fileOpen, millisInFuture, 1000);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (activity.placemarkListAdapter != null) {
			activity.placemarkListAdapter.setRefreshTimeRemain(fileOpen.getId(), millisUntilFinished);
			if (activity.rightMenu != null && activity.rightMenu.isMenuShowing()) {
				activity.placemarkListAdapter.notifyDataSetInvalidated();
			}
		}
	}

	@Override
	public void onFinish() {
		// The activity also calls this for overdue timers; the refresh runs once.
		if (finished) {
			return;
		}
		finished = true;
		// cancel stops further ticks when onFinish is called before the countdown has run out.
		cancel();
		// Removed later, since the activity may be walking the list when it calls this.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				CoreMapActivity.getRefreshTimers(activity).remove(FileRefreshTimer.this);
			}
		});
		if (activity.placemarkListAdapter != null) {
			// The remaining time is dropped so the list stops showing a countdown for this file.
			activity.placemarkListAdapter.removeRefreshTimeRemain(fileOpen.getId());
		}
		activity.refreshFileOpenFromNet(fileOpen);
	}
}
