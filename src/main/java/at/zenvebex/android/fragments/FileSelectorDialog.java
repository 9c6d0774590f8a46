/*
 * A full-screen file browser built on the support-library DialogFragment. It opens in the
 * directory stored under the pref_stored_paths preference and lists that directory's entries into
 * the files list, which the FileChooseAdapter displays. The user can open folders, go up, mark
 * files and confirm. In this class only loadDirectory refills that list; onCreate, row clicks and
 * the up button all go through it. Callers build the dialog with install, may call setFileTypes,
 * then call show. On confirmation the listener receives the marked files that still exist.
 */
package at.zenvebex.android.fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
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

/**
 * Dialog to select files from local storage. Add optional file extensions so the dialog only shows those files.
 */
public class FileSelectorDialog extends DialogFragment {
    /**
     * Callbacks to the caller; onFileSeleted receives only the marked entries whose files still
     * exist, so the list can be empty.
     */
    public interface FileSeletorListener {
        /**
         * Called when the dialog is cancelled
         */
        void onFileSelectCancel();

        /**
         * Called when the dialog successfully finishes
         *
         * @param selectedFiles
         */
        void onFileSeleted(List<File> selectedFiles);
    }

    /**
     * True while the confirm button is visible with the ic_file icon; the show-file button flips
     * it, and each new view resets it to true.
     */
    private boolean viewReady = false;
    /**
     * Set by the support-library install overload; show() and close() act only when it is
     * non-null.
     */
    private FragmentManager fragmentManager;
    /**
     * Set only by the install overload that takes a platform FragmentManager.
     */
    private android.app.FragmentManager appFragmentManager;
    private FileSeletorListener listener;
    private FileChooseAdapter adapter;
    /**
     * Entries of the directory now listed; the adapter was built over this same instance, so
     * loadDirectory refreshes the view by editing it in place and notifying.
     */
    private final List<KmlFile> files = new ArrayList<KmlFile>();
    /**
     * Allowed extensions, matched against the lowercased text after the last dot, so entries must
     * be lowercase and have no dot; null lets every file through.
     */
    private List<String> fileTypes;
    private String storedPath;

    /**
     * Returns a dialog that is not yet shown; show() later adds it through this manager.
     */
    public static FileSelectorDialog install(FragmentManager manager, FileSeletorListener listener) {
        FileSelectorDialog selector = new FileSelectorDialog();
        selector.listener = listener;
        selector.fragmentManager = manager;
        return selector;
    }

    public static FileSelectorDialog install(android.app.FragmentManager manager, FileSeletorListener listener) {
        FileSelectorDialog selector = new FileSelectorDialog();
        selector.listener = listener;
        selector.appFragmentManager = manager;
        return selector;
    }

    /**
     * The framework needs a public no-argument constructor to re-create fragments; install is what
     * sets the listener and manager.
     */
    public FileSelectorDialog() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, hence the check before
        // stretching the window to full screen.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an activity neither the path nor the adapter is set, and adapter stays null.
        if (getActivity() != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            storedPath = prefs.getString("pref_stored_paths", Default.STORE_PATH);
            File file = new File(storedPath);
            // The adapter has to exist before loadDirectory runs, because loadDirectory ends by
            // notifying it.
            adapter = new FileChooseAdapter(getActivity(), files);
            // A missing or non-directory path leaves the list empty, while the stored path text is
            // still shown.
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
            // Every newly created view starts in the confirm-visible state, whatever was toggled
            // before.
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
                    // The position indexes files directly, since the adapter shows this list.
                    KmlFile file = files.get(position);
                    file.onClick();
                    // A folder is opened; a file is marked, and stays listed so that it can be
                    // confirmed.
                    if (file.isDirectory()) {
                        // loadDirectory replaces the whole list, so earlier positions no longer
                        // refer to the same entries.
                        currentDir.setText(file.getFile().getAbsolutePath());
                        loadDirectory(new File(file.getFile().getAbsolutePath()));
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            backDir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The folder to move up to comes from KmlFile.getParentFile over the current
                    // entries, not from the path text.
                    KmlFile file = KmlFile.getParentFile(files);
                    currentDir.setText(file.getFile().getAbsolutePath());
                    loadDirectory(new File(file.getFile().getAbsolutePath()));
                }
            });
            confirmFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final List<KmlFile> markedFiles = KmlFile.getMarkedFiles(files);
                    if (markedFiles.size() == 0) {
                        Toast.makeText(getActivity(), "Nothing selected", Toast.LENGTH_SHORT).show();
                    } else if (listener != null) {
                        List<File> returnFiles = new ArrayList<File>();
                        for (KmlFile f : markedFiles) {
                            // Entries deleted since listing are dropped, so the result can be
                            // shorter than the marked list.
                            if (f.getFile().exists()) {
                                returnFiles.add(f.getFile());
                            }
                        }
                        // The dialog is dismissed before the callback runs.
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
        // Window features must be requested before content is added, which is why the no-title
        // request is made at dialog creation.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back or an outside touch closes the dialog, and no listener method is called in that
        // case.
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Clears files, keeps the entries that pass the folder-name and extension filters, sorts them
     * with KMLFileSorter and then notifies the adapter. A null file, or a listFiles result of null
     * because the path is not a readable directory, leaves the list empty, but the adapter is
     * still notified.
     */
    private void loadDirectory(final File file) {
        files.clear();
        if (file != null) {
            File[] listEntries = file.listFiles();
            if (listEntries != null) {
                for (File f : listEntries) {
                    // Skipping is by folder name alone, so a folder called maps, downloads or
                    // icons is hidden in any directory.
                    if (f.isDirectory() && f.getAbsolutePath().contains("/")) {
                        // Filter some directories
                        if (f.getName().equals("maps") || //
                                f.getName().equals("downloads") || //
                                f.getName().equals("icons")) {
                            continue;
                        }
                    }
                    // Folders bypass this filter. For example, Route.KML gives kml and
                    // archive.tar.gz gives gz. A name with no dot gives null, which is not found
                    // unless fileTypes holds null, so that file is left out.
                    if (f.isFile() && fileTypes != null) {
                        String fileName = f.getName();
                        String suffix = null;
                        if (fileName.contains(".")) {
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
     * Does nothing unless the dialog was installed with a support FragmentManager; it is shown
     * under the tag FileSelectorDialog.
     */
    public void show() {
        if (fragmentManager != null) {
            super.show(fragmentManager, "FileSelectorDialog");
        }
    }

    /**
     * Dismisses only under the same condition that show() uses.
     */
    public void close() {
        if (fragmentManager != null) {
            dismiss();
        }
    }

    /**
     * Takes effect at the next loadDirectory; set it before show() so that the first listing, made
     * in onCreate, is filtered.
     */
    public void setFileTypes(List<String> fileTypes) {
        this.fileTypes = fileTypes;
    }

    /**
     * Arrays.asList returns a fixed-size view backed by the array, so later writes to that array's
     * elements change the filter.
     */
    public void setFileTypes(String[] fileTypes) {
        this.fileTypes = Arrays.asList(fileTypes);
    }

}
