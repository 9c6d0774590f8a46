/*
 * Cancel listener that hides the soft keyboard using the name field's window token.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.ui.EditTextPlus;

/**
 * The new-folder dialog was cancelled (back or outside): the keyboard closes with it.
 */
public class AddFeatureDismissListener implements DialogInterface.OnCancelListener {

    private final CoreMapActivity activity;
    private final EditTextPlus editText;

    public AddFeatureDismissListener(CoreMapActivity activity, EditTextPlus editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The token comes from the name field passed in, not from the dialog's current focus.
        activity.hideSoftKeyboard(editText.getWindowToken());
    }
}
