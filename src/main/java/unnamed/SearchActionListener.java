/*
 * Editor action handler for the map search box. It accepts the search or done action or the enter
 * key, then hides the keyboard and the drop-down. It then starts GetLatLngFromAddressOperator on
 * the box's text, with the activity's loading view and geocoder.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.operators.GetLatLngFromAddressOperator;
import at.zenvebex.android.ui.AutoCompleteTextViewPlus;

/**
 * The keyboard's search (or enter) key in the map's search box looks the typed text up as an
 * address; LatLngFromAddressCallback shows the result.
 */
public class SearchActionListener implements TextView.OnEditorActionListener {

    private final CoreMapActivity activity;
    private final AutoCompleteTextViewPlus searchView;

    public SearchActionListener(CoreMapActivity activity, AutoCompleteTextViewPlus searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // event can be null for soft keyboard actions, so it is checked before the key code is
        // read.
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE && !enter) {
            // Returning false leaves other actions to the default handling.
            return false;
        }
        // An enter key gives a down and an up event; the lookup runs once, on the down.
        if (enter && event.getAction() != KeyEvent.ACTION_DOWN) {
            // Returning true for the up event consumes it, so the key does nothing else.
            return true;
        }
        activity.hideSoftKeyboard(searchView.getWindowToken());
        searchView.dismissDropDown();
        // The text is sent as typed, without trimming.
        new GetLatLngFromAddressOperator(CoreMapActivity.getLatLngFromAddressCallback(activity),
                activity.loadingView, activity.geocoder).execute(searchView.getText().toString());
        return true;
    }
}
