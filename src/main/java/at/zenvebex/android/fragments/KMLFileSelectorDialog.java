/*
 * Browses one directory of map files in a dialog fragment placed over the activity content.
 * onCreate reads the start directory and the file-type preference from shared preferences, builds
 * the adapter on the final kmlFiles list, and loads that directory. loadFiles later clears and
 * refills the same list in place and notifies the adapter. The list item, header, selection and
 * footer clicks are handled by separate listener classes, which reach the private state through
 * the static accessors. A context menu offers deleting or sharing a kml, kmz or gpx file, and
 * showMergeDialog gathers the selected files and hands their URIs to a merge confirm listener.
 */
package at.zenvebex.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import at.zenvebex.android.R;
import at.zenvebex.android.adapters.FileChooseAdapter;
import at.zenvebex.android.comparator.KMLFileSorter;
import at.zenvebex.android.data.Default;
import at.zenvebex.android.entity.KmlFile;
import at.zenvebex.android.operators.MergesFilesAsyncTask;
import at.zenvebex.android.ui.EditTextPlus;
import at.zenvebex.android.ui.TextViewPlus;
import at.zenvebex.android.utils.AllFileFilter;
import at.zenvebex.android.utils.KMLFileFilter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.KMLFileSelectorCloseClickListener;
import unnamed.KMLFileSelectorMergeCallback;
import unnamed.SearchToggleClickListener;
import unnamed.KMLFileItemClickListener;
import unnamed.PathSelectClickListener;
import unnamed.KMLFileSelectorClearClickListener;
import unnamed.KMLFileSelectorFooterClickListener;
import unnamed.MergeConfirmClickListener;
import unnamed.MergeCancelClickListener;
import unnamed.MergeDismissListener;

public class KMLFileSelectorDialog extends DialogFragment {

	/**
	 * Comes from the "pref_stored_paths" preference, or Default.STORE_PATH when it is unset. It is
	 * shown in the path header when the view is built.
	 */
	private String storePath;

	private FileChooseAdapter adapter;

	/**
	 * Held weakly, so this dialog does not keep the listener alive. The caller must hold its own
	 * reference, and users of getListener must expect get() to return null.
	 */
	private WeakReference<KMLFileSeletorListener> listener;

	/**
	 * The adapter is built on this exact instance, so loadFiles clears and refills it in place.
	 * Putting a new list here would disconnect it from the adapter.
	 */
	private final List<KmlFile> kmlFiles = new ArrayList<KmlFile>();

	private View emptyView;

	/**
	 * Every call to onCreateView sets this back to false.
	 */
	private boolean selectionMode = false;

	/**
	 * onCreate always replaces this with the "pref_file_gpx" preference, whose default is false.
	 * When true, AllFileFilter is used instead of KMLFileFilter.
	 */
	private boolean isGpxEnabled = true;

	/**
	 * Like the accessors after it, this returns the live object, not a copy. Changes made through
	 * getKmlFiles affect the list the adapter shows.
	 */
	public static WeakReference getListener(final KMLFileSelectorDialog dialog) {
		return dialog.listener;
	}

	public static void loadFiles(final KMLFileSelectorDialog dialog, final File file) {
		dialog.loadFiles(file);
	}

	/**
	 * Returns the value it just set, so a caller can assign and test it in one expression.
	 */
	public static boolean setSelectionMode(final KMLFileSelectorDialog dialog, final boolean selectionMode) {
		dialog.selectionMode = selectionMode;
		return selectionMode;
	}

	public static boolean isSelectionMode(final KMLFileSelectorDialog dialog) {
		return dialog.selectionMode;
	}

	public static List getKmlFiles(final KMLFileSelectorDialog dialog) {
		return dialog.kmlFiles;
	}

	public static FileChooseAdapter getAdapter(final KMLFileSelectorDialog dialog) {
		return dialog.adapter;
	}

	public static View getEmptyView(final KMLFileSelectorDialog dialog) {
		return dialog.emptyView;
	}

	public static String getStorePath(final KMLFileSelectorDialog dialog) {
		return dialog.storePath;
	}

	public static MergesFilesAsyncTask.MergeFilesCallback getMergeCallback(final KMLFileSelectorDialog dialog) {
		return dialog.mergeCallback;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getActivity() != null) {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// The adapter must exist before loadFiles runs, because loadFiles always calls
			// notifyDataSetChanged on it.
			storePath = prefs.getString("pref_stored_paths", Default.STORE_PATH);
			final File defaultPath = new File(storePath);
			isGpxEnabled = prefs.getBoolean("pref_file_gpx", false);

			adapter = new FileChooseAdapter(getActivity(), kmlFiles);

			// If the stored path is not an existing directory, the list stays empty. emptyView is
			// still null at this point, so loadFiles leaves it alone.
			if (defaultPath.isDirectory() && defaultPath.exists()) {
				loadFiles(defaultPath);
			}
		}

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.kml_chooser, container, false);
		if (view != null) {
			final View closeButton = view.findViewById(R.id.close_button);
			closeButton.setOnClickListener(new KMLFileSelectorCloseClickListener(this));

			final ListView list = (ListView) view.findViewById(R.id.list);
			final View toggleSelectionMode = view.findViewById(R.id.rightButton);
			final TextView fullpathHeader = (TextView) view.findViewById(R.id.fullPath);
			final TextView clearSelection = (TextView) view.findViewById(R.id.clearSelection);
			emptyView = view.findViewById(R.id.kml_empty_view);
			final ImageView selectionToggle = (ImageView) view.findViewById(R.id.selectionToggle);

			// Every new view starts in browse mode: selection off, the clear button and empty view
			// hidden, and the toggle set to its go-to icon.
			selectionMode = false;
			selectionToggle.setImageResource(R.drawable.ic_menu_goto_light);
			clearSelection.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			selectionToggle.setOnClickListener(new SearchToggleClickListener(this, selectionToggle, clearSelection));

			// The item click and path select listeners get this header so they can update it when
			// the shown directory changes.
			fullpathHeader.setText(storePath);

			list.setAdapter(adapter);
			// Registers this fragment as the context menu creator, so a long press on an item
			// calls onCreateContextMenu.
			list.setOnCreateContextMenuListener(this);
			list.setOnItemClickListener(new KMLFileItemClickListener(this, fullpathHeader));

			toggleSelectionMode.setOnClickListener(new PathSelectClickListener(this, fullpathHeader));

			clearSelection.setOnClickListener(new KMLFileSelectorClearClickListener(this));

			emptyView.setOnClickListener(new KMLFileSelectorFooterClickListener(this));

		}

		return view;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// This must run before the dialog gets its content, as Android requires for window
		// features.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);

		return dialog;
	}

	/**
	 * Only the weak reference is kept, so the caller must hold aListener strongly for as long as
	 * callbacks are needed.
	 */
	public static KMLFileSelectorDialog install(final KMLFileSeletorListener aListener) {
		final KMLFileSelectorDialog dialog = new KMLFileSelectorDialog();
		dialog.listener = new WeakReference<KMLFileSeletorListener>(aListener);

		return dialog;
	}

	private void loadFiles(final File file) {
		kmlFiles.clear();

		if (file != null) {

			// Skipping the filter choice would list every file type, whatever the gpx preference
			// says.
			final File[] allFiles = file.listFiles(isGpxEnabled ? new AllFileFilter() : new KMLFileFilter());

			// File.listFiles returns null when the path is not a directory or cannot be read. In
			// that case the list is left cleared.
			if (allFiles != null) {

				for (final File aFile : allFiles) {

					// Skip the "maps" and "downloads" directories
					if (aFile.isDirectory() && aFile.getAbsolutePath().contains("/") && (aFile.getName().equals("maps") || aFile.getName().equals("downloads"))) {
						// Only directories with these names are skipped; plain files named "maps"
						// or "downloads" stay in the list.
						continue;
					}

					final KmlFile kmlFile = new KmlFile(aFile);
					kmlFiles.add(kmlFile);
				}

				// The list is sorted once, after it is fully built, with the order defined by
				// KMLFileSorter.
				Collections.sort(kmlFiles, new KMLFileSorter());
			}

		}

		// The adapter is notified even when nothing was listed, so it shows the now empty list
		// instead of the previous directory.
		adapter.notifyDataSetChanged();

		// emptyView is null before onCreateView has run. After that, every reload hides it.
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Call this to request the dialog update it's KML file list
	 */
	public void requestRefreshData(final File file) {
		// The adapter exists only after onCreate, so a refresh requested earlier is dropped.
		if (adapter != null && kmlFiles != null) {
			loadFiles(file);
		}
	}

	public void show(final FragmentManager fragmentManager) {

		if (fragmentManager != null) {

			final FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// The dialog is added into the activity content view instead of its own window, and
			// placed on the back stack so Back removes it. commitAllowingStateLoss lets this run
			// even after the activity saved its state.
			transaction.add(android.R.id.content, this).addToBackStack(null).commitAllowingStateLoss();
		}

	}

	/**
	 * The removal is not put on the back stack, so back does not bring the dialog again; a null
	 * manager does nothing.
	 */
	public void close(final FragmentManager fragmentManager) {
		if (fragmentManager != null) {
			final FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			transaction.remove(this).commitAllowingStateLoss();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {

		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// A position past the end gives null. For example, with 3 files, position 3 gives null and
		// the menu is closed.
		final KmlFile file = kmlFiles.size() > info.position ? kmlFiles.get(info.position) : null;

		final String extension = file != null ? file.getFileType() : "";
		// The comparison is case-sensitive. Directories and other file types get no menu, and a
		// type such as "KML" is treated as unsupported.
		if ((file == null || !(extension.equals("kml") || extension.equals("kmz") || extension.equals("gpx")))) {
			menu.close();
		} else {
			View title = View.inflate(getActivity(), R.layout.ks_items_header, null);
			TextView textTitle = (TextView) title.findViewById(R.id.titleView);
			menu.setHeaderView(title);
			// Inflate the menu from xml.
			final MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.kml_chooser_context, menu);

			textTitle.setText(file.getFilename());

			// The edit, description, style and show-on-map entries are hidden, which leaves only
			// the other entries of the menu resource.
			MenuItem editItem = menu.findItem(R.id.menu_edit);
			if (editItem != null) {
				editItem.setVisible(false);
			}

			MenuItem editDesc = menu.findItem(R.id.menu_edit_desc);
			if (editDesc != null) {
				editDesc.setVisible(false);
			}

			MenuItem editStyle = menu.findItem(R.id.menu_edit_style);
			if (editStyle != null) {
				editStyle.setVisible(false);
			}

			MenuItem showOnMap = menu.findItem(R.id.menu_show_on_map);
			if (showOnMap != null) {
				showOnMap.setVisible(false);
			}

		}

	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (info != null) {
			// The same checks run again here, because the list may have been reloaded between
			// opening the menu and picking an item.
			final KmlFile file = kmlFiles.size() > info.position ? kmlFiles.get(info.position) : null;
			final String extension = file != null ? file.getFileType() : "";
			if ((file != null && (extension.equals("kml") || extension.equals("kmz") || extension.equals("gpx")))) {
				// Found the selected item

				switch (item.getItemId()) {
				case R.id.menu_delete:
					// The parent is read before deleting, and that directory is then reloaded so
					// the list matches the disk.
					final File parent = file.getFile().getParentFile();
					file.getFile().delete();
					loadFiles(parent);
					return true;

				case R.id.menu_show_on_map:
					// NO OP
					return true;

				case R.id.menu_open_with:
					// Shares only a file that still exists, as a file URI with type "text/kml".
					// The item counts as handled either way.
					if (file.getFile().exists()) {
						final Intent share = new Intent();
						share.setAction(Intent.ACTION_SEND);
						share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file.getFile()));
						share.setType("text/kml");
						startActivity(Intent.createChooser(share, getResources().getText(R.string.dialog_share_kml)));
					}
					return true;
				default:
					break;
				}
			}

		}

		// Unknown item ids, and items that are not kml, kmz or gpx files, fall through to the
		// default handling.
		return super.onContextItemSelected(item);
	}

	/**
	 * Hides a soft keyboard if it's visible
	 * 
	 * @param aWindowToken the token of the window the keyboard is attached to
	 */
	public void hideSoftKeyboard(final IBinder aWindowToken) {
		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags 0 means the keyboard is hidden whatever way it was opened.
		imm.hideSoftInputFromWindow(aWindowToken, 0);
	}

	/**
	 * Shows the merge dialog
	 * 
	 * @param kmlSelectorDialog the dialog holding the selected files
	 * @param newFileName the file name shown by default
	 */
	public static void showMergeDialog(final KMLFileSelectorDialog kmlSelectorDialog, final String newFileName) {
		// Without an attached activity, no merge dialog is shown.
		if (kmlSelectorDialog.getActivity() != null) {

			final LayoutInflater inflater = (LayoutInflater) kmlSelectorDialog.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.ks_merge_files_layout, null, false);
			final View title = inflater.inflate(R.layout.ks_items_header, null, false);
			TextView titleView = (TextView) title.findViewById(R.id.titleView);
			if (layout != null) {
				// Now build dialog
				final AlertDialog.Builder builder = new AlertDialog.Builder(kmlSelectorDialog.getActivity());

				builder.setCustomTitle(title);
				builder.setView(layout);

				titleView.setText(R.string.activity_main_handle_kmllist_merge_wifi);

				final EditTextPlus filenameView = (EditTextPlus) layout.findViewById(R.id.editTextFilename);

				// Display default name in popup
				filenameView.setText(newFileName);

				// Collect selected items
				final List<Uri> parsUri = new ArrayList<Uri>();
				String merged = "";
				for (final KmlFile file : kmlSelectorDialog.kmlFiles) {
					// Only selected entries that are files are collected, in list order, so
					// directories never reach the merge. For example, selecting a.kml and b.kml
					// gives two URIs and the text "a.kml\nb.kml" after trim removes the last line
					// break.
					if (file.isFile() && file.isSelected()) {
						parsUri.add(Uri.fromFile(file.getFile()));
						merged += file.getFilename() + "\n";
					}
				}

				// Set merged files names
				final TextViewPlus textmerged = (TextViewPlus) layout.findViewById(R.id.mergeMessage);
				textmerged.setText(merged.trim());

				builder.setCancelable(true);
				// The confirm listener gets the filename view, not its text, so it reads whatever
				// the user typed when the button is pressed.
				builder.setPositiveButton(R.string.dialog_merge_merge_warning_ok, new MergeConfirmClickListener(kmlSelectorDialog, filenameView, parsUri));

				builder.setNegativeButton(R.string.dialog_common_button_cancel, new MergeCancelClickListener(kmlSelectorDialog));

				// Back or a tap outside the dialog goes to this listener instead of the cancel
				// button's listener.
				builder.setOnCancelListener(new MergeDismissListener(kmlSelectorDialog, filenameView));

				builder.show();
			}
		}
	}

	/**
	 * This field initializer runs while the instance is being built, so the callback holds this
	 * dialog from the start.
	 */
	private MergesFilesAsyncTask.MergeFilesCallback mergeCallback = new KMLFileSelectorMergeCallback(this);

	/**
	 * The selection callback receives file URIs, and the cancel callback takes no arguments.
	 */
	public interface KMLFileSeletorListener {
		public void onKMLFileSeleted(List<Uri> kmlFiles);

		public void onKMLFileCancel();
	}
}
