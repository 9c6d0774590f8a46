/*
 * A full-screen file browser built on the platform android.app DialogFragment and FragmentManager.
 * It starts in the preference-stored directory and keeps the current listing in files, which its
 * FileChooseAdapter displays. Row clicks either open a folder or mark a file. The up button moves
 * to the folder KmlFile.getParentFile picks, and every move goes through loadDirectory. Callers
 * use install, may call setFileTypes, then show. Confirming hands the still-existing marked files
 * to the listener.
 */
package at.zenvebex.android.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import at.zenvebex.android.R;
import at.zenvebex.android.adapters.FileChooseAdapter;
import at.zenvebex.android.comparator.KMLFileSorter;
import at.zenvebex.android.data.Default;
import at.zenvebex.android.entity.KmlFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileSelectorDialogOld extends DialogFragment {
	private boolean viewReady = false;
	/**
	 * Set only by install; show() and close() do nothing while it is null.
	 */
	private FragmentManager fragmentManager;
	private FileSeletorListener listener;
	/**
	 * Lowercase extensions without the dot; null means no file is filtered out.
	 */
	private List<String> fileTypes;

	private FileChooseAdapter adapter;
	/**
	 * Also given to the adapter, so every refill happens in place, followed by
	 * notifyDataSetChanged.
	 */
	private final List<KmlFile> files = new ArrayList<KmlFile>();

	private String storedPath;

	public interface FileSeletorListener {
		void onFileSelectCancel();

		void onFileSeleted(List<File> selectedFiles);
	}

	/**
	 * The dialog is not displayed until show() is called.
	 */
	public static FileSelectorDialogOld install(FragmentManager manager, FileSeletorListener listener) {
		FileSelectorDialogOld selector = new FileSelectorDialogOld();
		selector.listener = listener;
		selector.fragmentManager = manager;
		return selector;
	}

	public FileSelectorDialogOld() {
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// Full-screen sizing happens on each start, and only when a dialog window exists.
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			storedPath = prefs.getString("pref_stored_paths", Default.STORE_PATH);
			File file = new File(storedPath);
			// Created before loadDirectory because that method notifies the adapter at its end.
			adapter = new FileChooseAdapter(getActivity(), files);
			// For a stored path that is missing or not a directory, the dialog opens with an empty
			// list.
			if (file.isDirectory() && file.exists()) {
				loadDirectory(file);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.dialog_file_choose, container, false);
		if (contentView != null) {
			contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});
			ListView fileList = (ListView) contentView.findViewById(R.id.list_view_file_list);
			View backDir = contentView.findViewById(R.id.button_dir_up);
			final TextView currentDir = (TextView) contentView.findViewById(R.id.current_dir);
			final TextView confirmFile = (TextView) contentView.findViewById(R.id.confirm_file);
			final ImageView showFile = (ImageView) contentView.findViewById(R.id.button_show_file);
			// Each new view begins with the confirm button visible.
			viewReady = true;
			showFile.setImageResource(R.drawable.ic_file);
			confirmFile.setVisibility(View.VISIBLE);
			showFile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					viewReady = !viewReady;
					if (viewReady) {
						showFile.setImageResource(R.drawable.ic_file);
						confirmFile.setVisibility(View.VISIBLE);
					} else {
						showFile.setImageResource(R.drawable.ic_file_selected);
						confirmFile.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				}
			});
			currentDir.setText(storedPath);
			fileList.setAdapter(adapter);
			fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					KmlFile file = files.get(position);
					file.onClick();
					// The branch is decided by the file system at click time, so a folder removed
					// since listing takes the redraw branch.
					if (file.getFile().isDirectory()) {
						currentDir.setText(file.getFile().getAbsolutePath());
						// The listing is replaced, which invalidates earlier row positions.
						loadDirectory(new File(file.getFile().getAbsolutePath()));
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			});
			backDir.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					KmlFile file = KmlFile.getParentFile(files);
					currentDir.setText(file.getFile().getAbsolutePath());
					loadDirectory(new File(file.getFile().getAbsolutePath()));
				}
			});
			confirmFile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks are gathered from the entries currently listed.
					final List<KmlFile> markedFiles = KmlFile.getMarkedFiles(files);
					if (markedFiles.size() == 0) {
						Toast.makeText(getActivity(), "Nothing selected", Toast.LENGTH_SHORT).show();
					} else if (listener != null) {
						List<File> returnFiles = new ArrayList<File>();
						for (KmlFile f : markedFiles) {
							// Files deleted after listing are left out, so the returned list may
							// be empty.
							if (f.getFile().exists()) {
								returnFiles.add(f.getFile());
							}
						}
						dismiss();
						listener.onFileSeleted(returnFiles);
					}
				}
			});
		}
		return contentView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Must run before the fragment's content is attached, because window features cannot be
		// requested afterwards.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * Clears the list and adds every entry that survives the folder-name and extension filters,
	 * then sorts with KMLFileSorter. A null file or null listing leaves it empty, and the adapter
	 * is notified either way.
	 */
	private void loadDirectory(final File file) {
		files.clear();
		if (file != null) {
			File[] listEntries = file.listFiles();
			if (listEntries != null) {
				for (File f : listEntries) {
					if (f.isDirectory() && f.getAbsolutePath().contains("/")) {
						// Filter some directories
						if (f.getName().equals("maps") || //
								f.getName().equals("downloads") || //
								f.getName().equals("icons")) {
							continue;
						}
					}
					if (f.isFile() && fileTypes != null) {
						String fileName = f.getName();
						String suffix = null;
						if (fileName.contains(".")) {
							// For example, Track.GPX gives gpx; a name without a dot gives null
							// and is dropped unless fileTypes contains null.
							suffix = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
						}
						if (!fileTypes.contains(suffix)) {
							continue;
						}
					}
					files.add(new KmlFile(f));
				}
				Collections.sort(files, new KMLFileSorter());
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Uses the tag FileSelectorDialog and only works after install has supplied a manager.
	 */
	public void show() {
		if (fragmentManager != null) {
			super.show(fragmentManager, "FileSelectorDialog");
		}
	}

	public void close() {
		if (fragmentManager != null) {
			dismiss();
		}
	}

	public void setFileTypes(List<String> fileTypes) {
		this.fileTypes = fileTypes;
	}

	public void setFileTypes(String[] fileTypes) {
		// Backed by the caller's array through Arrays.asList, so changes to its elements also
		// change the filter.
		this.fileTypes = Arrays.asList(fileTypes);
	}

}
