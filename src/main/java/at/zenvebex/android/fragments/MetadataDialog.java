/*
 * Shows a full-screen fragment that lists the metadata entries of one ExtendedData and lets the
 * user edit them. populateItems() merges KMLHelper's schema items, which take their values from
 * matching entries, with custom entries that no schema item names. It sorts the result and hands
 * that one list to both the adapter and extendedData. Buttons and edit actions go to listener
 * classes, which reach the dialog's state through the static accessors. The static show* helpers
 * build the schema list, data item editor and text editor as AlertDialogs, and log any exception
 * instead of throwing it.
 */
package at.zenvebex.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import at.zenvebex.android.R;
import at.zenvebex.android.adapters.MetadataAdapter;
import at.zenvebex.android.adapters.SchemaDataAdapter;
import at.zenvebex.android.comparator.MetadataListSorter;
import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.entity.ExtendedData;
import at.zenvebex.android.entity.ExtendedDataItem;
import at.zenvebex.android.entity.SchemaDataItem;
import at.zenvebex.android.ui.EditTextPlus;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AddOptionClickListener;
import unnamed.DataItemCloseClickListener;
import unnamed.DataItemEditorListener;
import unnamed.DataItemSaveClickListener;
import unnamed.DataTypeSelectedListener;
import unnamed.DeleteOptionClickListener;
import unnamed.EditOptionClickListener;
import unnamed.MetadataAddItemClickListener;
import unnamed.MetadataCancelListener;
import unnamed.MetadataCloseClickListener;
import unnamed.MetadataSaveClickListener;
import unnamed.MetadataSchemaClickListener;
import unnamed.OptionListTypeToken;
import unnamed.SchemaAddClickListener;
import unnamed.SchemaCloseClickListener;
import unnamed.SchemaItemActionListener;
import unnamed.TextEditorCloseClickListener;
import unnamed.TextEditorListener;
import unnamed.TextEditorSaveClickListener;

/**
 * Edits the ExtendedData of one KML object against the schema from KMLHelper. All state is set
 * only in install(), so an instance must be created there, not through the constructor; one that
 * the system recreates removes itself.
 */
public class MetadataDialog extends DialogFragment {
    /**
     * Used by show() and close(); when it is null, both do nothing.
     */
    private FragmentManager fragmentManager;
    private ExtendedData extendedData;
    /**
     * The one list object that is handed to the adapter and also set as extendedData's item list;
     * populateItems() clears and refills it rather than replacing it.
     */
    private final List<ExtendedDataItem> items = new ArrayList<ExtendedDataItem>();
    /**
     * Null until onCreateView() runs, so getAdapter() returns null before the view exists.
     */
    private MetadataAdapter adapter;
    private MetadataDialogListener listener;
    private KMLHelper kmlHelper;
    /**
     * Parses the JSON option lists of schema items in showDataItemEditor().
     */
    private Gson gson;

    public interface MetadataDialogListener {
        public void onSaved(ExtendedData extendedData);

        public void onCanceled();
    }

    // Accessors used by the dialog's listener classes.
    public static MetadataDialogListener getListener(MetadataDialog dialog) {
        return dialog.listener;
    }

    public static ExtendedData getExtendedData(MetadataDialog dialog) {
        return dialog.extendedData;
    }

    public static KMLHelper getKmlHelper(MetadataDialog dialog) {
        return dialog.kmlHelper;
    }

    /**
     * Rebuilds items from extendedData and the schema; it does not notify the adapter itself.
     */
    public static void refreshItems(MetadataDialog dialog) {
        dialog.populateItems();
    }

    public static MetadataAdapter getAdapter(MetadataDialog dialog) {
        return dialog.adapter;
    }

    public static Gson getGson(MetadataDialog dialog) {
        return dialog.gson;
    }

    /**
     * Returns the dialog without showing it; call show() afterwards to add it.
     */
    public static MetadataDialog install(FragmentManager fm, KMLHelper kmlHelper, ExtendedData extendedData, MetadataDialogListener listener) {
        MetadataDialog d = new MetadataDialog();
        d.listener = listener;
        d.extendedData = extendedData;
        d.kmlHelper = kmlHelper;
        d.fragmentManager = fm;
        d.gson = new Gson();
        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system, e.g. after a rotation, it has no data from install(): it is
        // removed and shows nothing.
        if (extendedData == null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return null;
        }

        View view = inflater.inflate(R.layout.dialog_metadata, container, false);

        if (view != null) {
            // Runs before the adapter is built, so the adapter is created on the already filled
            // list.
            populateItems();

            adapter = new MetadataAdapter(getActivity(), items);

            ListView listView = (ListView) view.findViewById(R.id.metadata_list);
            listView.setAdapter(adapter);
            // A long press on a row opens this fragment's context menu.
            listView.setOnCreateContextMenuListener(this);
            view.findViewById(R.id.dialog_close).setOnClickListener(new MetadataCloseClickListener(this));
            view.findViewById(R.id.dialog_save).setOnClickListener(new MetadataSaveClickListener(this));
            view.findViewById(R.id.metadata_schema).setOnClickListener(new MetadataSchemaClickListener(this));
            view.findViewById(R.id.metadata_add_item).setOnClickListener(new MetadataAddItemClickListener(this));
        }

        return view;
    }

    private void populateItems() {
        // After the first run extendedData holds items itself, so it reads from a copy while
        // items is cleared and refilled.
        extendedData.setDataItemList(new ArrayList<ExtendedDataItem>(extendedData.getDataItemList()));
        items.clear();

        // first add all schema items
        for (SchemaDataItem schemaItem : kmlHelper.getSchemaItems()) {
            ExtendedDataItem i = new ExtendedDataItem(schemaItem);
            if (extendedData.containsKey(schemaItem.getName())) {
                i.setValue(extendedData.get(schemaItem.getName()).getValue());
            }
            items.add(i);
        }

        // then add custom items which are part of the extended data but not in the schema
        for (ExtendedDataItem item : extendedData.getDataItemList()) {
            boolean isInSchema = false;

            for (ExtendedDataItem oItem : items) {
                if (oItem.getName().equals(item.getName())) {
                    isInSchema = true;
                    break;
                }
            }

            if (!isInSchema) {
                items.add(0, item);
            }
        }

        // The sort decides the final order. Collections.sort is stable, so when the sorter ranks
        // two entries equal, custom entries stay ahead of schema entries.
        Collections.sort(items, new MetadataListSorter());
        // From here on extendedData holds items itself, which is why the next run copies its list
        // first.
        extendedData.setDataItemList(items);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A cancel through back or an outside touch goes to MetadataCancelListener.
        dialog.setOnCancelListener(new MetadataCancelListener(this));
        return dialog;
    }

    public void show() {
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Added into the activity's content view rather than shown as a separate window, and
            // put on the back stack so that back removes it. commitAllowingStateLoss does not
            // throw when the activity state is already saved.
            fragmentTransaction.add(android.R.id.content, this).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    /**
     * The removal is not put on the back stack, so back does not bring the dialog again. Does
     * nothing when no FragmentManager was given.
     */
    public void close() {
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            fragmentTransaction.remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Lists every schema item from getAllSchemaItems(). The same items list is passed to the
     * adapter, the row action listener and the add listener, so changes made through one are seen
     * by the others.
     */
    public static void showSchemaDialog(final MetadataDialog dialog) {
        try {
            LayoutInflater inflater = (LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_metadata_schema, null);

            if (view == null) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getContext());
            builder.setView(view);

            final List<SchemaDataItem> items = dialog.kmlHelper.getAllSchemaItems();

            SchemaDataAdapter adapter = new SchemaDataAdapter(dialog.getContext(), items);
            adapter.setSchemaDataAdapterListener(new SchemaItemActionListener(dialog, adapter, items));

            ListView listView = (ListView) view.findViewById(R.id.schema_list);
            listView.setAdapter(adapter);

            final AlertDialog alertDialog = builder.create();

            view.findViewById(R.id.dialog_close).setOnClickListener(new SchemaCloseClickListener(dialog, alertDialog));
            view.findViewById(R.id.schema_add).setOnClickListener(new SchemaAddClickListener(dialog, items, adapter));
            alertDialog.show();
        } catch (Exception e) {
            Log.e("MetadataDialog", "Exception", e);
        }
    }

    /**
     * Opens the editor for one schema item. A null item opens empty fields for a new item;
     * otherwise the fields are filled from it.
     */
    public static void showDataItemEditor(final MetadataDialog dialog, final DataItemEditorListener listener, SchemaDataItem item) {
        try {
            LayoutInflater inflater = (LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_metadata_data_item, null);

            if (view == null) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getContext());
            builder.setView(view);

            final Spinner spinner = (Spinner) view.findViewById(R.id.data_type_spinner);
            final EditTextPlus id_name = (EditTextPlus) view.findViewById(R.id.data_name_field);

            final View layoutOptions = view.findViewById(R.id.data_options_layout);
            final Spinner spinnerOptions = (Spinner) view.findViewById(R.id.data_options_spinner);

            // This list is shared by the spinner adapter, the add, edit and delete listeners and
            // the save listener, which all work on the same object.
            final List<String> options = new ArrayList<String>();
            final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(dialog.getContext(), R.layout.spinner_item_text,
                    options);
            spinnerOptions.setAdapter(dataAdapter);

            if(item != null) {
                // The data type is used directly as the spinner position, so the order of the
                // spinner entries must match the data type values.
                spinner.setSelection(item.getDataType());
                if(item.getDisplayName() != null) {
                    id_name.setText(item.getDisplayName());
                }

                // Only data type 3 shows the options row; every other type hides it.
                if (item.getDataType() == 3) {
                    layoutOptions.setVisibility(View.VISIBLE);
                } else {
                    layoutOptions.setVisibility(View.GONE);
                }

                if (item.getOptions() != null) {
                    Type type = new OptionListTypeToken(dialog).getType();
                    // The stored options are a JSON array of strings; for example ["a","b"] adds
                    // two spinner entries. A null options value leaves the list empty.
                    options.addAll((List<String>) dialog.gson.fromJson(item.getOptions(), type));
                    dataAdapter.notifyDataSetChanged();
                }
            }

            spinner.setOnItemSelectedListener(new DataTypeSelectedListener(dialog, layoutOptions, spinner));

            builder.setCancelable(true);
            final AlertDialog alertDialog = builder.create();

            view.findViewById(R.id.dialog_close).setOnClickListener(new DataItemCloseClickListener(dialog, alertDialog));
            view.findViewById(R.id.dialog_save).setOnClickListener(
                    new DataItemSaveClickListener(dialog, id_name, spinner, options, item, listener, alertDialog));
            view.findViewById(R.id.option_add).setOnClickListener(
                    new AddOptionClickListener(dialog, options, dataAdapter, spinnerOptions));
            view.findViewById(R.id.option_edit).setOnClickListener(
                    new EditOptionClickListener(dialog, spinnerOptions, options, dataAdapter));
            view.findViewById(R.id.option_delete).setOnClickListener(
                    new DeleteOptionClickListener(dialog, spinnerOptions, options, dataAdapter));
            alertDialog.show();
        } catch (Exception e) {
            Log.e("MetadataDialog", "Exception", e);
        }
    }

    /**
     * Removes only space characters, not tabs or other whitespace, and lowercases in the default
     * locale, e.g. "Tree Height" becomes "treeheight". A null name throws.
     */
    public static String normalizeName(String name) {
        return name.replace(" ", "").toLowerCase();
    }

    public static void showTextEditor(final MetadataDialog dialog, final TextEditorListener listener, String value) {
        try {
            LayoutInflater inflater = (LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_metadata_text, null);

            if (view == null) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getContext());
            builder.setView(view);

            final EditTextPlus editText = (EditTextPlus) view.findViewById(R.id.metadata_text_field);
            // A null value leaves the text field empty.
            if (value != null) {
                editText.setText(value);
            }

            builder.setCancelable(true);
            final AlertDialog alertDialog = builder.create();

            view.findViewById(R.id.dialog_close).setOnClickListener(new TextEditorCloseClickListener(dialog, alertDialog));
            view.findViewById(R.id.dialog_save).setOnClickListener(
                    new TextEditorSaveClickListener(dialog, editText, listener, alertDialog));

            alertDialog.show();
        } catch (Exception e) {
            Log.e("MetadataDialog", "Exception", e);
        }
    }
}
