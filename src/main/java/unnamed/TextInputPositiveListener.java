/*
 * Checks the typed name, then creates and loads the file; each failed check shows a toast and
 * reopens the dialog with the name as typed, so the user can correct it.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.R;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.ui.EditTextPlus;
import at.zenvebex.android.utils.KMLUtils;

/**
 * OK on the new-file dialog: creates an empty KML file of that name in the files folder and opens
 * it. An empty name, or a name that is taken, asks again.
 */
public class TextInputPositiveListener implements DialogInterface.OnClickListener {

    private final CoreMapActivity activity;
    private final EditTextPlus editText;

    public TextInputPositiveListener(CoreMapActivity activity, EditTextPlus editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The keyboard is hidden first, on every path, including the ones that reopen the dialog.
        activity.hideSoftKeyboard(editText.getWindowToken());

        // Null text counts as empty, and surrounding spaces are trimmed, so "   " is rejected too.
        String name = editText.getText() != null ? editText.getText().toString().trim() : "";
        if (name.equals("")) {
            Toast.makeText(activity, R.string.waypoint_error_name, Toast.LENGTH_SHORT).show();
            CoreMapActivity.showNewFileDialog(activity, name);
            return;
        }

        // The extension check ignores case: "Trip" becomes "Trip.kml", while "Trip.KML" is kept as
        // it is.
        String fileName = name.toLowerCase().endsWith(".kml") ? name : name + ".kml";
        // The existence check uses the final file name, so "Trip" collides with an existing
        // "Trip.kml".
        if (activity.existsKML(fileName)) {
            Toast.makeText(activity, R.string.msg_file_exists, Toast.LENGTH_SHORT).show();
            CoreMapActivity.showNewFileDialog(activity, name);
            return;
        }

        FileOpen fileOpen = new FileOpen(new File(activity.storedPath, fileName));
        // The empty file is written before loading, so loadKML2MapFromFile finds it on disk.
        KMLUtils.saveKMLEmptyFile(activity, fileOpen, activity.storedPath);
        activity.loadKML2MapFromFile(fileOpen, false);
    }
}
