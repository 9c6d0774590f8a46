/*
 * Of the three help-screen events only the stop is acted on; start and page changes are ignored.
 * Nothing is kept but the activity, which is asked to clear the header search focus each time the
 * overlay closes.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.fragments.HelpBaseScreenFragment;

/**
 * The main screen's help overlay. While it shows, the back key and the other keys stay with it
 * (CoreMapActivity.onKeyDown asks isShowing); once it is closed, the search box loses its focus
 * so that the map is ready to use.
 */
public class HelpMainDismissListener implements HelpBaseScreenFragment.HelpScreenListener {

    private final CoreMapActivity activity;

    public HelpMainDismissListener(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHelpScreenStart() {
    }

    @Override
    public void onHelpScreenStop() {
        activity.clearFocusHeaderSearch();
    }

    @Override
    public void onHelpScreenChanged(int currentPage) {
    }
}
