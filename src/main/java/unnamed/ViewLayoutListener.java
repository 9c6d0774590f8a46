/*
 * Runs on every global layout pass but acts only when the keyboard state changes, keeping the last
 * state in keyboardShown.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.data.UserData;

/**
 * Watches the map screen's content for the soft keyboard: while it is up (the visible part of the
 * window is more than a quarter shorter than the content's root), the main add button is hidden so
 * that it does not float above the keyboard; when it goes down, the button comes back as the
 * settings say.
 */
public class ViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final CoreMapActivity activity;
    private final View contentView;
    private boolean keyboardShown = false;

    public ViewLayoutListener(CoreMapActivity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        contentView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = contentView.getRootView().getHeight();
        // Example: a root of 2000 px with 1200 px visible differs by 800, above 500, so the
        // keyboard counts as shown; with 1700 px visible the difference is 300, so it does not. A
        // zero root height never counts as shown.
        boolean shown = rootHeight > 0 && rootHeight - visible.height() > rootHeight / 4;
        // Repeated layouts with the same state do nothing; when the button is missing the state is
        // not updated either, so the next pass checks again.
        if (shown == keyboardShown || activity.mainAddButton == null) {
            return;
        }
        keyboardShown = shown;
        if (shown) {
            activity.mainAddButton.setVisibility(View.GONE);
        } else if (UserData.getSettingBoolean(activity.setting, "pref_main_show_add_button", true)) {
            activity.mainAddButton.setVisibility(View.VISIBLE);
        }
    }
}
