/*
 * TextWatcher on the map search box that copies the whole text into the activity through
 * CoreMapActivity.setCurrentSearchText after every edit.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.ui.AutoCompleteTextViewPlus;

/**
 * Keeps the map screen's current search text in step with the search box.
 */
public class SearchTextWatcher implements TextWatcher {

    private final CoreMapActivity activity;
    private final AutoCompleteTextViewPlus searchView;

    public SearchTextWatcher(CoreMapActivity activity, AutoCompleteTextViewPlus searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    /**
     * Left empty, because the text is read only once the change is done.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Called for every change, deletions included, with the whole text and not only the
        // changed part.
        CoreMapActivity.setCurrentSearchText(activity, s.toString());
    }
}
