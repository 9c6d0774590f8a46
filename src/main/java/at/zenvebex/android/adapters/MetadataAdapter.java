/*
 * Builds editable rows for ExtendedDataItem fields, choosing per item a text box, a number box, a
 * tappable date field or a drop-down of options by the item's data type. Each row's holder keeps
 * one text watcher and one spinner listener that are disabled, re-pointed at the current position
 * and re-enabled on every bind. Options arrive as a JSON string decoded with Gson, and dates use
 * the yyyy-MM-dd form, shared with the date-picker dialog built by showDatePicker.
 */
package at.zenvebex.android.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import at.zenvebex.android.R;
import at.zenvebex.android.entity.ExtendedDataItem;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import unnamed.CancelClickListener;
import unnamed.ConfirmClickListener;
import unnamed.DateClickListener;
import unnamed.DateSetCallback;
import unnamed.MetadataViewHolder;
import unnamed.OptionsTypeToken;
import unnamed.SpinnerSelectionListener;
import unnamed.ValueWatcher;

public class MetadataAdapter extends ArrayAdapter<ExtendedDataItem> {
    private LayoutInflater inflater;
    private Gson gson;
    /**
     * Used by showDatePicker to read the current value; a value that fails to parse leaves the
     * picker on today's date.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public MetadataAdapter(Context context, List<ExtendedDataItem> extendedData) {
        super(context, R.layout.metadata_list_item, extendedData);
        this.inflater = LayoutInflater.from(context);
        this.gson = new Gson();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MetadataViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.metadata_list_item, parent, false);

            // The watcher and selection listener are made once per row view and reused for
            // whatever item the row later shows.
            holder = new MetadataViewHolder(this);
            holder.name = (TextView) convertView.findViewById(R.id.metadata_name);
            holder.valueWatcher = new ValueWatcher(this);
            holder.selectionListener = new SpinnerSelectionListener(this);
            holder.textValue = (EditText) convertView.findViewById(R.id.metadata_text_value);
            holder.dateValue = (TextView) convertView.findViewById(R.id.metadata_date_value);
            holder.optionValue = (Spinner) convertView.findViewById(R.id.metadata_option_value);

            convertView.setTag(holder);

        }
        else {
            holder = (MetadataViewHolder) convertView.getTag();
        }

        final ExtendedDataItem item = getItem(position);

        // Every editor is hidden and both listeners disabled first, so a recycled row shows only
        // the editor for this item's type and is not left bound to its previous item.
        holder.textValue.setVisibility(View.GONE);
        holder.dateValue.setVisibility(View.GONE);
        holder.optionValue.setVisibility(View.GONE);
        holder.valueWatcher.setEnabled(false);
        holder.selectionListener.setEnabled(false);
        // Types 0, 1, 2 and 3 choose text, number, date and options; any other value leaves the
        // row with just its name.
        switch (item.getDataType()) {
            case 0:
                holder.textValue.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                holder.textValue.setVisibility(View.VISIBLE);
                holder.textValue.addTextChangedListener(holder.valueWatcher);
                // The text is set while the watcher is still disabled and before it is pointed at
                // this position; it is enabled only afterwards.
                holder.textValue.setText(item.getValue(), TextView.BufferType.EDITABLE);
                holder.valueWatcher.setItem(position);
                holder.valueWatcher.setEnabled(true);
                break;
            case 1:
                holder.textValue.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
                holder.textValue.setVisibility(View.VISIBLE);
                holder.textValue.addTextChangedListener(holder.valueWatcher);
                holder.textValue.setText(item.getValue(), TextView.BufferType.EDITABLE);
                holder.valueWatcher.setItem(position);
                holder.valueWatcher.setEnabled(true);
                break;
            case 2:
                holder.dateValue.setInputType(16);
                holder.dateValue.setVisibility(View.VISIBLE);
                holder.dateValue.addTextChangedListener(holder.valueWatcher);
                holder.dateValue.setText(item.getValue());
                // A new click listener per bind ties the date field to the current item, replacing
                // the one from the row's previous use.
                holder.dateValue.setOnClickListener(new DateClickListener(MetadataAdapter.this, item));
                holder.valueWatcher.setItem(position);
                holder.valueWatcher.setEnabled(true);
                break;
            case 3:
                holder.optionValue.setVisibility(View.VISIBLE);
                Type typeOfT = new OptionsTypeToken(MetadataAdapter.this).getType();
                // getOptions must hold a JSON array of strings; the result is then changed in
                // place, so it has to be a mutable list.
                List<String> options = gson.fromJson(item.getOptions(), typeOfT);
                // Prepends a blank choice unless the list is empty or already starts with one:
                // ["a", "b"] becomes ["", "a", "b"].
                if (options.size() > 0 && !options.get(0).equals("")) {
                    options.add(0, "");
                }
                ArrayAdapter<String> optionAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item_text, options);
                holder.optionValue.setAdapter(optionAdapter);
                // Selects the stored value by its index in the padded list, so "b" above selects
                // 2; a null or unknown value leaves the spinner on its first entry.
                if (item.getValue() != null && options.contains(item.getValue())) {
                    holder.optionValue.setSelection(options.indexOf(item.getValue()));
                }
                holder.optionValue.setOnItemSelectedListener(holder.selectionListener);
                holder.selectionListener.setItem(position);
                holder.selectionListener.setEnabled(true);
                break;
        }

        // Falls back to the raw name when the display name is null or empty.
        holder.name.setText(item.getDisplayName() != null && item.getDisplayName().length() > 0 ? item.getDisplayName() : item.getName());

        return convertView;

    }

    /**
     * Shows a dialog holding a DatePicker set to the given yyyy-MM-dd date, or to today when
     * current is null or does not parse. The close and save buttons get listeners built around the
     * dialog, and the save listener also receives the picker and the callback. Any exception is
     * logged under the "MetadataAdapter" tag.
     */
    public static void showDatePicker(final MetadataAdapter context, final DateSetCallback callback, final String current) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dlg = inflater.inflate(R.layout.dialog_metadata_date, null);
            if (dlg == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context.getContext());
            builder.setView(dlg);
            final DatePicker picker = (DatePicker) dlg.findViewById(R.id.metadata_date_picker);
            Calendar cal = Calendar.getInstance();
            if (current != null) {
                try {
                    cal.setTime(context.dateFormat.parse(current));
                }
                catch (Exception ignore) {

                }
            }

            // Calendar.MONTH is zero-based, as DatePicker expects, so the month passes through
            // unchanged; no change listener is attached.
            picker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);

            // Lets the back key dismiss the dialog as well as the close button.
            builder.setCancelable(true);
            final AlertDialog alertDialog = builder.create();

            dlg.findViewById(R.id.dialog_close).setOnClickListener(new CancelClickListener(context, alertDialog));
            dlg.findViewById(R.id.dialog_save).setOnClickListener(new ConfirmClickListener(context, callback, picker, alertDialog));

            alertDialog.show();
        }
        catch (Exception e) {
            Log.e("MetadataAdapter", "Exception", e);
        }
    }
}
