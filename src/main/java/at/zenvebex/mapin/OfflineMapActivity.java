/*
 * Screen for managing offline map files: a sliding right-hand menu lists the map catalog,
 * decrypted from a string resource into mapGroups, and the main list shows maps already recorded
 * by OfflineMapHelper. Downloads go through the system DownloadManager. onPause saves each pending
 * download reference in preferences under the map id. onResume reads those back and asks
 * completeDownload to move finished files into the map folder and record them. refreshMaps
 * rebuilds downloadedMaps and copies downloaded versions onto catalog entries, while static
 * accessors give listener, task and runnable classes in another package access to the private
 * state.
 */
package at.zenvebex.mapin;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import at.zenvebex.android.CoreActivity;
import at.zenvebex.android.adapters.OfflineMapAdapter;
import at.zenvebex.android.adapters.OfflineMapDownloadedAdapter;
import at.zenvebex.android.data.OfflineMapHelper;
import at.zenvebex.android.utils.MapUtils;
import at.zenvebex.android.utils.StringUtils;
import at.zenvebex.android.utils.Utils;
import at.zenvebex.map.MapFile;
import at.zenvebex.map.MapGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;

import unnamed.CancelDialogListener;
import unnamed.ConfirmDeleteListener;
import unnamed.ConfirmDownloadListener;
import unnamed.DeleteMapTask;
import unnamed.DownloadCompleteReceiver;
import unnamed.DownloadProgressRunnable;
import unnamed.DownloadedMapClickListener;
import unnamed.MenuChildClickListener;

public class OfflineMapActivity extends CoreActivity {
	public static final String PURCHASE_LOG_FILE = "MAPIN-OUT";
	private final String logTag = "OfflineMapActivity";
	/**
	 * Catalog shown in the sliding menu; filled in onCreate, and the adapter and the helper
	 * classes all work on this same list object.
	 */
	private final List<MapGroup> mapGroups = new ArrayList<MapGroup>();
	/**
	 * Rows of the main list; rebuilt by refreshMaps, holding a single title-only placeholder when
	 * nothing is downloaded.
	 */
	private final List<MapFile> downloadedMaps = new ArrayList<MapFile>();
	public static final Object sDataLock = new Object();
	private OfflineMapDownloadedAdapter downloadedAdapter;
	private DownloadManager downloadManager;
	/**
	 * Progress worker started in onResume while any download is pending and interrupted in
	 * onPause.
	 */
	private Thread downloadThread;
	private SlidingMenu slidingMenu;
	private OfflineMapAdapter mapAdapter;
	private ExpandableListView menuListView;
	private View menuEmptyView;
	private OfflineMapHelper offlineMapHelper;
	private StringUtils stringUtils;
	/**
	 * Registered for download-complete broadcasts at the end of onCreate and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_offlinemaps);

		downloadedAdapter = new OfflineMapDownloadedAdapter(this,
				downloadedMaps);
		ListView downloadedMapsListView = (ListView) findViewById(R.id.listViewMapsDownloaded);
		downloadedMapsListView.setAdapter(downloadedAdapter);
		downloadedMapsListView
				.setOnItemClickListener(new DownloadedMapClickListener(
						this));

		initDrawler();

		setTitle(getString(R.string.menu_item_offline_map));

		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setFadeEnabled(true);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.activity_offlinemaps_menu);

		menuEmptyView = slidingMenu.findViewById(R.id.menuEmptyView);
		menuEmptyView.setVisibility(View.GONE);

		mapAdapter = new OfflineMapAdapter(this, mapGroups);
		menuListView = (ExpandableListView) slidingMenu
				.findViewById(R.id.expandableListViewMenuOfflineMaps);
		menuListView.setGroupIndicator(null);
		menuListView.setAdapter(mapAdapter);
		menuListView
				.setOnChildClickListener(new MenuChildClickListener(
						this));

		stringUtils = new StringUtils();

		// The resource holds a 40-character key part followed by the encrypted catalog;
		// getSecretKey receives that part together with the prefixed app id string.
		String data = getString(R.string.json_data);

		// Any failure here, including a resource shorter than 40 characters, is swallowed, leaving
		// the catalog empty while the rest of onCreate still runs.
		try {
			String key = data.substring(0, 40);
			data = data.substring(40);

			SecretKey secretKey = stringUtils.getSecretKey("a!c@" + getString(R.string.id), key);
			stringUtils.decrypt(secretKey, data);
			
			mapGroups.clear();
			// Utils.getJsonObjectFromRaw supplies the groups, given the same key.
			mapGroups.addAll(Utils.getJsonObjectFromRaw(this, stringUtils,secretKey));
			mapAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			//do nothing
		} 

		// Must run before completeDownload is used, since it creates offlineMapHelper, which
		// completeDownload needs to record finished maps.
		refreshMaps();

		IntentFilter filter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		this.registerReceiver(downloadReceiver, filter);
	}

	/**
	 * Reconciles the catalog with DownloadManager before the screen shows. Maps with a saved
	 * reference are resumed and checked for completion; other maps are searched among files of
	 * successful downloads that still exist. Any change reloads the lists, and a pending download
	 * starts the progress thread.
	 */
	protected void onResume() {
		boolean downloadInProgress = false;
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);

		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		Cursor cursor = downloadManager.query(query);

		LongSparseArray<String> downloadedLocations = new LongSparseArray<String>();
		if (cursor != null && cursor.getCount() > 0) {
			int id_col = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
			int uri_col = cursor
					.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
			while (cursor.moveToNext()) {
				long id = cursor.getLong(id_col);
				String uriString = cursor.getString(uri_col);

				if (uriString != null) {
					Uri uri = Uri.parse(uriString);
					File destinationFile = new File(uri.getPath());
					if (destinationFile.exists()) {
						downloadedLocations.put(id, destinationFile.getName());
					}
				}
			}
		}

		boolean maplistChanged = false;
		for (MapGroup m : mapGroups) {
			for (MapFile map : m.getMaps()) {
				// A key named after the map id exists only if onPause saw this map downloading, so
				// its stored value is the DownloadManager reference.
				if (setting.contains(map.getId())) {
					map.setDownloading(true);
					map.setDownloadReference(setting.getLong(map.getId(), 0));
					// completeDownload clears the downloading flag only when the download reports
					// success, so a flag still set afterwards means the download is pending.
					this.completeDownload(map);

					if (map.isDownloading()) {
						downloadInProgress = true;
					} else {
						maplistChanged = true;
					}
				} else {
					// No saved reference: indexOfValue searches the successful downloads for this
					// map's file name, and on a hit that download id is adopted so
					// completeDownload can move the file into place.
					int index = downloadedLocations.indexOfValue(map
							.getFilename());
					
					if (index >= 0) {
						map.setDownloadReference(downloadedLocations
								.keyAt(index));
						this.completeDownload(map);
						
						maplistChanged = true;
					}
				}
			}
		}

		if (maplistChanged) {
			if (mapAdapter != null) {
				mapAdapter.notifyDataSetChanged();
			}

			refreshMaps();
		}

		if (downloadInProgress) {
			// At most one progress thread runs; a thread that has finished is replaced by a fresh
			// one.
			if (downloadThread == null || (!downloadThread.isAlive())) {
				downloadThread = (new Thread(new DownloadProgressRunnable(this)));
				downloadThread.start();
			}
		}

		super.onResume();
	}

	/**
	 * Stops the progress thread and persists, keyed by map id, the reference of every map still
	 * downloading; entries for all other maps are removed, so onResume only resumes live
	 * downloads.
	 */
	protected void onPause() {
		if (downloadThread != null && downloadThread.isAlive()) {
			downloadThread.interrupt();
		}

		SharedPreferences.Editor editor = setting.edit();
		for (MapGroup m : mapGroups) {
			for (MapFile map : m.getMaps()) {
				if (map.isDownloading() && map.getDownloadReference() > 0) {
					editor.putLong(map.getId(), map.getDownloadReference());
				} else {
					editor.remove(map.getId());
				}
			}
		}
		// apply writes to disk in the background, but the in-memory preferences already hold the
		// new values for the next onResume.
		editor.apply();

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// unregisterReceiver throws if the receiver is not registered; that exception is ignored.
		try {
			this.unregisterReceiver(downloadReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Rebuilds downloadedMaps from the database and writes each recorded version into the catalog
	 * entry with the same id. A catalog map absent from the database but present on disk is
	 * recorded first, after which the list is reloaded.
	 */
	private void refreshMaps() {
		if (this.offlineMapHelper == null) {
			this.offlineMapHelper = new OfflineMapHelper(this);
		}

		downloadedMaps.clear();
		downloadedMaps.addAll(offlineMapHelper.getMapDownloaded());

		boolean mapListChanged = false;
		for (MapGroup m : mapGroups) {
			for (MapFile map : m.getMaps()) {

				boolean found = false;

				for (MapFile downloadedMap : downloadedMaps) {
					if (downloadedMap.getId().equals(map.getId())) {
						map.setVersionDownloaded(downloadedMap.getVersion());
						found = true;
						break;
					}
				}

				if (
					//map has not been found
					(!found) && 
					//and exist in disk
					MapUtils.mapFileExist(getApplicationContext(), setting, map.getFilename())) {

					// add as install map
					map.setVersion(map.getVersion() - 1);
					// The map is recorded with its catalog version lowered by one and the
					// in-memory version is restored afterwards; e.g. catalog version 5 is stored
					// as 4, so versionDownloaded becomes 4 while version is back to 5.
					offlineMapHelper.addOfflineMap(map);

					map.setVersionDownloaded(map.getVersion());
					map.setVersion(map.getVersion() + 1);

					mapListChanged = true;
				}
			}
		}

		// Reloads only when a map was added above, so the new rows appear.
		if (mapListChanged) {
			downloadedMaps.clear();
			downloadedMaps.addAll(offlineMapHelper.getMapDownloaded());
		}

		// With nothing downloaded, one MapFile carrying only a title is shown in place of real
		// rows.
		if (downloadedMaps.size() == 0) {
			MapFile map = new MapFile();
			map.setTitle(getString(R.string.no_offline_map));
			downloadedMaps.add(map);
		}

		downloadedAdapter.notifyDataSetChanged();
	}

	/**
	 * Click handler for a row's remove control; the view's tag carries the map id. The first
	 * downloaded map with that id gets a yes/no dialog whose yes button goes to
	 * ConfirmDeleteListener; a missing tag or unknown id does nothing.
	 */
	public void onRemoveOfflineMapClick(View view) {
		if (view != null) {
			String id = (String) view.getTag();

			if (id != null && downloadedMaps != null
					&& downloadedMaps.size() > 0) {
				for (final MapFile m : downloadedMaps) {
					if (m.getId().equals(id)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(R.string.delete);
						builder.setMessage(m.getTitle());
						builder.setCancelable(true);
						builder.setPositiveButton(R.string.yes,
								new ConfirmDeleteListener(this, m));
						builder.setNegativeButton(R.string.no, new CancelDialogListener(this));

						builder.show();
						break;
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open sliding menu and consumes the key; otherwise default handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (slidingMenu != null && slidingMenu.isMenuShowing()) {
				slidingMenu.showContent(true);
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finishes a download whose status is successful: moves the file to the map file path, records
	 * it via offlineMapHelper, then clears the downloading state and removes the DownloadManager
	 * entry. Any other status, or an unknown reference, leaves the map untouched.
	 */
	private void completeDownload(final MapFile mapFile) {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(mapFile.getDownloadReference());

		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		Cursor cursor = downloadManager.query(query);

		if (cursor != null && cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
			if (DownloadManager.STATUS_SUCCESSFUL == cursor
					.getInt(columnIndex)) {

				// download is a success
				String uriString = cursor.getString(cursor
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

				if (uriString != null) {
					Uri uri = Uri.parse(uriString);
					File destinationFile = new File(uri.getPath());
					if (destinationFile.exists()) {
						File targetFile = MapUtils.getMapFile(getApplicationContext(), setting, mapFile.getFilename());

						// If the local file is gone or the folder is not writable, the download is
						// still cleared below, but nothing is recorded in the database.
						if (Utils.checkFsWritable(targetFile
								.getParentFile())) {
							// The old target is moved aside first, because File.renameTo can fail
							// when the destination already exists; it is put back if the move fails.
							File backupFile = new File(targetFile.getPath() + ".bak");
							boolean backedUp = targetFile.exists() && targetFile.renameTo(backupFile);

							// The map is recorded in the database only after its file is in place,
							// and the backup is dropped.
							if (destinationFile.renameTo(targetFile)) {
								if (backedUp) {
									backupFile.delete();
								}

								// add in the database
								offlineMapHelper.addOfflineMap(mapFile);
							} else if (backedUp) {
								// The move failed, so the previous map file is restored from the
								// backup.
								backupFile.renameTo(targetFile);
							}
						}
					}
				}

				// The reference is read before being reset because remove needs it; removing the
				// entry also keeps the successful-download scan in onResume from finding it again.
				long downloadReference = mapFile.getDownloadReference();
				mapFile.setDownloading(false);
				mapFile.setDownloadReference(0);

				downloadManager.remove(downloadReference);

				sendTrackerEvent(getString(R.string.ca_offline_maps),
						mapFile.getTitle(), "");
			}
		}
	}

	/**
	 * Asks before downloading; yes goes to ConfirmDownloadListener with the chosen map, no to
	 * CancelDialogListener.
	 */
	public static void confirmDownload(final OfflineMapActivity currentActivity,
			final MapFile m) {
		AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
		builder.setTitle(R.string.download);
		builder.setMessage(R.string.all_map_file);
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.yes, new ConfirmDownloadListener(currentActivity, m));
		builder.setNegativeButton(android.R.string.no, new CancelDialogListener(currentActivity));

		builder.show();
	}

	public static void deleteMapInBackground(
			final OfflineMapActivity currentActivity, final MapFile m) {
		new DeleteMapTask(currentActivity, m).execute();
	}

	/**
	 * These static accessors expose private fields and methods to the listener, task and runnable
	 * classes in another package, which cannot reach them directly.
	 */
	public static List<MapGroup> getMapGroups(OfflineMapActivity activity) {
		return activity.mapGroups;
	}

	public static OfflineMapAdapter getMapAdapter(OfflineMapActivity activity) {
		return activity.mapAdapter;
	}

	public static Thread getDownloadThread(OfflineMapActivity activity) {
		return activity.downloadThread;
	}

	public static void setDownloadThread(OfflineMapActivity activity, Thread downloadThread) {
		activity.downloadThread = downloadThread;
	}

	public static void refreshMaps(OfflineMapActivity activity) {
		activity.refreshMaps();
	}

	public static void completeDownload(OfflineMapActivity activity, MapFile mapFile) {
		activity.completeDownload(mapFile);
	}
}
