/*
 * Manages a list of KML layers in a dialog fragment placed over the activity content. install
 * stores the fragment manager and close listener. Each onCreateView loads the layers through
 * KmlLayerItemUtils into a new adapter and wires the checkbox, add, new and long-press listeners.
 * showEditDialog opens a name prompt whose confirm listener passes the entered name to the given
 * rename callback. close saves the list, tells the listener, and removes the fragment.
 */
package at.zenvebex.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import at.zenvebex.android.R;
import at.zenvebex.android.adapters.KmlLayerAdapter;
import at.zenvebex.android.entity.KmlLayerItem;
import at.zenvebex.android.entity.KmlLayerItemUtils;
import at.zenvebex.android.ui.EditTextPlus;

import java.util.List;

import unnamed.KmlLayerCheckboxClickListener;
import unnamed.KmlLayerAddClickListener;
import unnamed.KmlLayerNewClickListener;
import unnamed.KmlLayerLongClickListener;
import unnamed.KmlLayerNameConfirmListener;
import unnamed.KmlLayerNameCancelListener;
import unnamed.KmlLayerRenameCallback;

public class KmlLayerDialog extends DialogFragment {
	/**
	 * Only install sets the listener and fragment manager. An instance made with the no-argument
	 * constructor has them null, so show and close do no transaction.
	 */
	private KmlLayerDialogListener listener;
	private FragmentManager fragmentManager;
	private KmlLayerAdapter adapter;
	private List<KmlLayerItem> layerItems;
	
	public KmlLayerDialog() {
	}

	public static KmlLayerAdapter getAdapter(final KmlLayerDialog dialog) {
		return dialog.adapter;
	}

	public static List getLayerItems(final KmlLayerDialog dialog) {
		return dialog.layerItems;
	}

	public static KmlLayerDialog install(final FragmentManager aFragmentManager, final KmlLayerDialogListener aListener) {
		final KmlLayerDialog dialog = new KmlLayerDialog();
		dialog.listener = aListener;
		dialog.fragmentManager = aFragmentManager;
		return dialog;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		final View view = inflater.inflate(R.layout.ks_layers_layout, container, false);
		if (view != null) {
			// The layers are read again and a new adapter is built every time the view is created.
			// close saves the same list instance.
			layerItems = KmlLayerItemUtils.loadFromFile(getActivity());
			adapter = new KmlLayerAdapter(getActivity(), layerItems);
			adapter.setOnCheckboxClickListener(new KmlLayerCheckboxClickListener(this));

			final ListView list = (ListView) view.findViewById(R.id.kml_layer_list);

			list.setAdapter(adapter);
			
			final View addBtn = view.findViewById(R.id.addLayerButton);
			
			addBtn.setOnClickListener(new KmlLayerAddClickListener(this));

			final View addNew = view.findViewById(R.id.addNewLayerButton);
			addNew.setOnClickListener(new KmlLayerNewClickListener(this));
			
			list.setOnItemLongClickListener(new KmlLayerLongClickListener(this));

			// With no layers yet, open the dialog for a new one right away
			if (layerItems.size() == 0) {
				// callOnClick runs the new-layer listener right away, while the view is still
				// being created.
				addNew.callOnClick();
			}
		}
		return view;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// This must run before the dialog gets its content, as Android requires for window
		// features.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		return dialog;
	}
	
	public void show() {
		if (fragmentManager != null) {
			final FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// The dialog goes on the back stack, so Back removes it. commitAllowingStateLoss lets
			// this run after the activity saved its state.
			transaction.add(android.R.id.content, this).addToBackStack(null).commitAllowingStateLoss();
		}

	}
	
	public void close() {
		try {
			// Saving comes before onClose, so the listener sees the stored list. If saving throws,
			// onClose is skipped, the exception is ignored, and the fragment is still removed
			// below.
			KmlLayerItemUtils.saveToFile(getContext(), layerItems);
			if (listener != null) {
				listener.onClose();
			}
		} catch (Exception ex) {
			
		}
		
		
		if (fragmentManager != null) {
			final FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			// The removal is not on the back stack, so Back does not bring the dialog again.
			transaction.remove(this).commitAllowingStateLoss();
		}
	}

	/**
	 * Shows dialog for change for Layer name
	 * @param kmlLayerDialog the layer dialog the edit dialog belongs to
	 */
	public static void showEditDialog(final KmlLayerDialog kmlLayerDialog, final KmlLayerRenameCallback callback, final String oldTitle) {
		// All of the building is inside the try, so any exception means no prompt is shown and the
		// caller is not told.
		try {
			final LayoutInflater inflater = (LayoutInflater) kmlLayerDialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.ks_layer_name_layout, null, false);
			final View title = inflater.inflate(R.layout.ks_items_header, null, false);
			
			TextView titleView = (TextView) title.findViewById(R.id.titleView);
			if (layout == null) {
				// No layout means no prompt, and the callback is never called.
				return;
			}
	
			// Now build dialog
			final AlertDialog.Builder builder = new AlertDialog.Builder(kmlLayerDialog.getContext());
			
			builder.setCustomTitle(title);
			titleView.setText(R.string.manage_layers_title_custom_layer);
			builder.setView(layout);
			
			final EditTextPlus filenameView = (EditTextPlus) layout.findViewById(R.id.editTextLayername);
			
			final View errorView = layout.findViewById(R.id.errorText);
			// The error text starts hidden; only the listeners can show it.
			errorView.setVisibility(View.GONE);
			
			// A null oldTitle starts the field empty, as it is when naming a new layer.
			filenameView.setText(oldTitle != null ? oldTitle : "");
			filenameView.setHint(R.string.manage_layers_name_tabshost_layer_input);
	
			builder.setCancelable(true);
			// The confirm listener gets the field and the callback, so it reads the typed name
			// only when the button is pressed.
			builder.setPositiveButton(R.string.place_search_button_search, new KmlLayerNameConfirmListener(kmlLayerDialog, filenameView, callback));
	
			builder.setNegativeButton(R.string.dialog_common_button_cancel, new KmlLayerNameCancelListener(kmlLayerDialog));
	
			builder.show();
		} catch (Exception ex) {
			
		}
	}

	/**
	 * Called from close after the layers are saved, unless saving threw.
	 */
	public interface KmlLayerDialogListener {
		public void onClose();
	}
}
