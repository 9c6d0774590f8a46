/*
 * Holds one row's info and title texts, its selection radio button, container view and online
 * icon. All fields start null and are set from outside.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import at.zenvebex.android.adapters.OfflineMapDownloadedAdapter;

/**
 * Row views of OfflineMapDownloadedAdapter.
 */
public class DownloadedViewHolder {
    public TextView info;
    public TextView title;
    public RadioButton radioBtn;
    public View container;
    public ImageView onlineIcon;

    public DownloadedViewHolder(OfflineMapDownloadedAdapter adapter) {
    }
}
