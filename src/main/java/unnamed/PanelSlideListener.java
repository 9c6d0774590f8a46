/*
 * Keeps the map's current-position button clear of the placemark editor panel by switching its top
 * margin whenever the panel reaches a new state.
 */
package unnamed;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.R;

/**
 * Follows the placemark editor panel: while it shows, the current-position button takes its
 * margin for the panel (current_pos_margin_top_panel); once the panel is hidden, the button gets
 * its normal margin back and the editor's compass stops.
 */
public class PanelSlideListener implements SlidingUpPanelLayout.PanelSlideListener {

    private final CoreMapActivity activity;

    public PanelSlideListener(CoreMapActivity activity) {
        this.activity = activity;
    }

    /**
     * Offsets during a slide are not tracked; only the end states change the margin.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelCollapsed(View panel) {
        // Collapsed, expanded and anchored all count as the panel showing, so each one sets the
        // panel margin.
        CoreMapActivity.setCurrentPosMargin(activity, R.dimen.current_pos_margin_top_panel);
    }

    @Override
    public void onPanelExpanded(View panel) {
        CoreMapActivity.setCurrentPosMargin(activity, R.dimen.current_pos_margin_top_panel);
    }

    @Override
    public void onPanelAnchored(View panel) {
        CoreMapActivity.setCurrentPosMargin(activity, R.dimen.current_pos_margin_top_panel);
    }

    @Override
    public void onPanelHidden(View panel) {
        // Hidden is the only state that restores the normal margin and, when an editor exists,
        // stops its compass receiver.
        CoreMapActivity.setCurrentPosMargin(activity, R.dimen.current_pos_margin_top);
        if (activity.waypointEditorLayout != null) {
            activity.waypointEditorLayout.stopCompasSensorReceiver();
        }
    }
}
