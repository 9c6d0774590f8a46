/*
 * View holder for an OfflineMapAdapter child row, grouping its text, update and progress views.
 * The constructor stores nothing, so the caller assigns each field.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import at.zenvebex.android.adapters.OfflineMapAdapter;

/**
 * Child row views of OfflineMapAdapter.
 */
public class ChildViewHolder2 {
    public TextView info;
    public TextView title;
    public TextView update_info;
    public TextView progressInfo;
    public ImageView update;
    public ImageView progressCancel;
    public View progress;

    public ChildViewHolder2(OfflineMapAdapter adapter) {
    }
}
