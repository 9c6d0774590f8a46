/*
 * A full-screen folder picker built as a plain Dialog. onCreate builds a SimpleAdapter over
 * entries, lists the starting folder and wires the buttons, and loadDirectory is the one step that
 * refills entries and moves currentPath. Tapping a row opens that folder and the up button goes to
 * the parent of the shown path. Confirming hands currentPath to the listener and cancels the
 * dialog.
 */
package at.zenvebex.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import at.zenvebex.android.R;
import at.zenvebex.android.utils.KMLFileFilter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FolderSelectorDialog extends Dialog {
	public interface FolderSeletorListener {
		/**
		 * Called when the dialog successfully finishes
		 * 
		 * @param directoryPath
		 */
		void onFolderSeleted(String directoryPath);
	}

	private final Context context;
	/**
	 * One map per subfolder with keys title, icon and file; the adapter binds title and icon, and
	 * the row click reads file.
	 */
	private List<HashMap<String, Object>> entries;
	private SimpleAdapter adapter;
	/**
	 * Held through a WeakReference, so this dialog alone does not keep the listener from being
	 * garbage collected.
	 */
	private final WeakReference<FolderSeletorListener> listener;
	/**
	 * The folder last passed to loadDirectory, which confirm reports; it keeps the constructor
	 * value if that value was not an existing folder.
	 */
	private String currentPath;

	/**
	 * Dialog to select a folder from local storage.
	 * 
	 * @param currentPath
	 *            the directory shown first
	 */
	public FolderSelectorDialog(Context context, String currentPath, FolderSeletorListener listener) {
		super(context);
		this.context = context;
		this.currentPath = currentPath;
		this.listener = new WeakReference<FolderSelectorDialog.FolderSeletorListener>(listener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, because window features must come before content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setContentView(R.layout.dialog_folder_choose);
		entries = new ArrayList<HashMap<String, Object>>();
		adapter = new SimpleAdapter(context, entries, R.layout.item_folder_choose, new String[] {"icon",
				"title"}, new int[] {R.id.folder_image, R.id.folder_entry});

		File path = new File(currentPath);
		if (path.isDirectory() && path.exists()) {
			loadDirectory(path);
		}
		findViewById(R.id.folder_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		ListView fileList = (ListView) findViewById(R.id.list_view_folder_list);
		View backDir = findViewById(R.id.folder_dir_up);
		final TextView currentDir = (TextView) findViewById(R.id.folder_current_dir);
		final TextView confirmFolder = (TextView) findViewById(R.id.confirm_folder);
		confirmFolder.setVisibility(View.VISIBLE);
		currentDir.setText(currentPath);
		fileList.setAdapter(adapter);
		fileList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				HashMap<?, ?> map = entries.get(position);
				File path = (File) map.get("file");
				currentDir.setText(path.getAbsolutePath());
				loadDirectory(new File(path.getAbsolutePath()));
			}
		});
		backDir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The parent is taken from the displayed path; at a root getParentFile returns
				// null and the click does nothing.
				File parentDir = new File(currentDir.getText().toString()).getParentFile();
				if (parentDir != null) {
					currentDir.setText(parentDir.getAbsolutePath());
					loadDirectory(parentDir);
				}
			}
		});
		confirmFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.get().onFolderSeleted(currentPath);
				cancel();
			}
		});

	}

	private void loadDirectory(final File file) {
		// currentPath moves even when the listing comes back null, so confirming then reports this
		// folder while the list shows empty.
		File[] listEntries = file.listFiles(new KMLFileFilter());
		currentPath = file.getAbsolutePath();
		entries.clear();
		if (listEntries != null) {
			// Ordered by File's own comparison of abstract paths.
			Arrays.sort(listEntries);
			List<HashMap<String, Object>> folderEntries = new ArrayList<HashMap<String, Object>>();
			if (listEntries != null && listEntries.length > 0) {
				for (File f : listEntries) {
					// Only folders become rows, whatever else KMLFileFilter accepts.
					if (f.isDirectory() && f.exists()) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("title", f.getName());
						map.put("icon", R.drawable.ic_folder);
						map.put("file", f);
						folderEntries.add(map);
					}
				}
			}
			entries.addAll(folderEntries);
		}
		adapter.notifyDataSetChanged();
	}
}
