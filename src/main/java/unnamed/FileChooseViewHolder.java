/*
 * Holds a row's file name text and icon image; both fields start null and are set from outside.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import at.zenvebex.android.adapters.FileChooseAdapter;

/**
 * Row views of FileChooseAdapter.
 */
public class FileChooseViewHolder {
    public TextView filename;
    public ImageView icon;

    public FileChooseViewHolder(FileChooseAdapter adapter) {
    }
}
