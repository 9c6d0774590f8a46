/*
 * Copies the DatePicker's year, month and day into a cleared Calendar and formats the result. It
 * passes the string to the DateSetCallback, then dismisses the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;

import at.zenvebex.android.adapters.MetadataAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * OK of MetadataAdapter's date dialog: passes the picked date as yyyy-MM-dd and closes.
 */
public class ConfirmClickListener implements View.OnClickListener {
    private final DateSetCallback callback;
    private final DatePicker picker;
    private final AlertDialog alertDialog;

    public ConfirmClickListener(MetadataAdapter adapter, DateSetCallback callback, DatePicker picker, AlertDialog alertDialog) {
        this.callback = callback;
        this.picker = picker;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes the time fields, so the Date falls at midnight of the picked day rather
        // than at the current time.
        cal.clear();
        // DatePicker months are 0-based like Calendar's, so they pass straight through: year Y,
        // month index 2 and day 5 format as Y-03-05.
        cal.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        if (callback != null) {
            callback.onDateSet(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
        }
        // The dialog closes even when no callback is set.
        alertDialog.dismiss();
    }
}
