/*
 * Item click handler of the copy-placemark dialog's file list. The row's "file" Uri picks the
 * target, the copy goes through the dialog's static helpers, and the dialog's listener then gets
 * the placemark id and the copy-all flag.
 */
package unnamed;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.ui.CopyPlaceMarkToKMLFileDialog;

import java.util.HashMap;
import java.util.List;

/**
 * Copies the placemark into the picked file: into the database when the file is open, else into
 * the stored KML file itself; then tells the dialog's listener.
 */
public class FileItemClickListener implements AdapterView.OnItemClickListener {
    private final CopyPlaceMarkToKMLFileDialog dialog;
    private final List<HashMap<String, Object>> fileItems;

    public FileItemClickListener(CopyPlaceMarkToKMLFileDialog dialog, List<HashMap<String, Object>> fileItems) {
        this.dialog = dialog;
        this.fileItems = fileItems;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Uri uri = (Uri) fileItems.get(position).get("file");
        Long placemarkId = CopyPlaceMarkToKMLFileDialog.getPlacemarkId(dialog);
        FileOpen target = null;
        // Uris are compared as strings, and the first open file with an equal string wins. A Uri
        // written in another form does not match, even for the same file, and goes down the KML
        // file path.
        for (FileOpen fileOpen : CopyPlaceMarkToKMLFileDialog.getKmlHelper(dialog).getFileOpenList()) {
            if (uri.toString().equals(fileOpen.getUriString())) {
                target = fileOpen;
                break;
            }
        }
        if (target != null) {
            CopyPlaceMarkToKMLFileDialog.copyPlacemarkToDb(dialog, target, placemarkId);
        } else {
            CopyPlaceMarkToKMLFileDialog.writePlacemarkToKml(dialog, uri, placemarkId);
        }
        CopyPlaceMarkToKMLFileDialog.CopyPlaceMarkListener listener =
                (CopyPlaceMarkToKMLFileDialog.CopyPlaceMarkListener) CopyPlaceMarkToKMLFileDialog.getListenerRef(dialog).get();
        if (listener != null) {
            listener.onCopyCompleted(placemarkId, CopyPlaceMarkToKMLFileDialog.isCopyAll(dialog));
        }
    }
}
