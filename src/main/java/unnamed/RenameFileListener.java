/*
 * Checks the trimmed name, adds the old extension when it is missing, looks for a clash in the
 * folder of a file: URI, and then renames through FileOpen. On success the row is updated and the
 * list refreshed. Every rejection shows a toast and calls renameKMLFile with the name to ask
 * again.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.R;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.ui.EditTextPlus;

/**
 * Rename on the rename-file dialog: the stored file gets the new name (its extension is kept) and
 * the list shows it. An empty name, a name that is taken or a failed rename asks again.
 */
public class RenameFileListener implements DialogInterface.OnClickListener {

    private final CoreMapActivity activity;
    private final EditTextPlus editText;
    private final FileOpen fileOpen;

    public RenameFileListener(CoreMapActivity activity, EditTextPlus editText, FileOpen fileOpen) {
        this.activity = activity;
        this.editText = editText;
        this.fileOpen = fileOpen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.hideSoftKeyboard(editText.getWindowToken());

        String name = editText.getText() != null ? editText.getText().toString().trim() : "";
        // An empty name asks again with an empty field.
        if (name.equals("")) {
            Toast.makeText(activity, R.string.waypoint_error_name, Toast.LENGTH_SHORT).show();
            activity.renameKMLFile(fileOpen, "");
            return;
        }

        // "a.kml" renamed to "b" becomes "b.kml".
        String oldName = fileOpen.getFileName() != null ? fileOpen.getFileName() : "";
        // The extension runs from the last dot, so "a.tar.kml" keeps ".kml"; an old name without a
        // dot has none.
        String extension = oldName.contains(".") ? oldName.substring(oldName.lastIndexOf('.')) : "";
        // The check ignores case, so "b.KML" stays as typed rather than becoming "b.KML.kml".
        if (!name.toLowerCase().endsWith(extension.toLowerCase())) {
            name = name + extension;
        }
        // The same name, or no URI, ends here with no rename and no toast.
        if (name.equals(oldName) || fileOpen.getUri() == null) {
            return;
        }

        // A plain file must not replace another one in its folder.
        if ("file".equals(fileOpen.getUri().getScheme())
                && new File(new File(fileOpen.getUri().getPath()).getParentFile(), name).exists()) {
            // Only file: URIs are checked; other schemes go straight to renameFile.
            Toast.makeText(activity, R.string.msg_file_exists, Toast.LENGTH_SHORT).show();
            activity.renameKMLFile(fileOpen, name);
            return;
        }

        // The database row is written only when renameFile reports success, from the renamed
        // FileOpen.
        if (fileOpen.renameFile(activity, name)) {
            activity.kmlHelper.updateFileOpen(fileOpen);
            activity.requestUpdateDataListWithoutMap();
        } else {
            // A failed rename asks again with the name, extension included, already filled in.
            activity.renameKMLFile(fileOpen, name);
        }
    }
}
