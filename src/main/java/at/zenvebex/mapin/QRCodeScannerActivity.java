/*
 * Camera barcode scanner screen: a ZBarScannerView is added to the layout, started in onResume and
 * stopped in onPause, and each decoded result plays the notification sound and opens a message
 * dialog. Flash, autofocus and chosen formats live in fields that survive rotation through the
 * saved-instance bundle and are reapplied whenever the camera starts. Formats are kept as indices
 * into BarcodeFormat.ALL_FORMATS and turned into the view's format list by setupFormats. The
 * options menu and two click handlers toggle flash, autofocus and auto-scan or open the format
 * picker, whose choice returns through onFormatsSaved.
 */
package at.zenvebex.mapin;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.zenvebex.android.fragments.FormatSelectorDialogFragment;
import at.zenvebex.android.fragments.FormatSelectorDialogFragment.FormatSelectorDialogListener;
import at.zenvebex.android.fragments.MessageDialogFragment;
import at.zenvebex.android.fragments.MessageDialogFragment.MessageDialogListener;
import at.zenvebex.barcodescanner.BarcodeFormat;
import at.zenvebex.barcodescanner.Result;
import at.zenvebex.barcodescanner.ZBarScannerView;
import at.zenvebex.barcodescanner.ZBarScannerView.ResultHandler;

import java.util.ArrayList;
import java.util.List;

public class QRCodeScannerActivity extends FragmentActivity implements
		FormatSelectorDialogListener, MessageDialogListener, ResultHandler {
	private ZBarScannerView scannerView;
	private boolean flashOn;
	private boolean autoFocusOn;
	/**
	 * Indices into BarcodeFormat.ALL_FORMATS; setupFormats replaces null or empty with every
	 * index.
	 */
	private ArrayList<Integer> selectedFormats;

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		// A restored bundle brings back the earlier choices; a fresh start uses flash off,
		// autofocus on and all formats.
		if (state != null) {
			flashOn = state.getBoolean(FLASH_STATE, false);
			autoFocusOn = state.getBoolean(AUTO_FOCUS_STATE, true);
			selectedFormats = state.getIntegerArrayList(SELECTED_FORMATS);
		} else {
			flashOn = false;
			autoFocusOn = true;
			selectedFormats = null;
		}

		scannerView = new ZBarScannerView(this, false);
		// Formats are applied right after the view is built, before it joins the layout or the
		// camera starts.
		this.setupFormats();

		setContentView(R.layout.activity_qrcode_scanner);

		ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
		contentFrame.addView(scannerView);
	}

	@Override
	public void onResume() {
		super.onResume();

		scannerView.setResultHandler(this);
		scannerView.startCamera();
		// The saved flash and autofocus choices are reapplied each time the camera starts.
		scannerView.setFlash(flashOn);
		scannerView.setAutoFocus(autoFocusOn);

		TextView backTv = (TextView) findViewById(R.id.qrcode_scanner_back);
		this.updateScanLabel(backTv);
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		// These keys must match the ones read in onCreate.
		state.putBoolean(FLASH_STATE, flashOn);
		state.putBoolean(AUTO_FOCUS_STATE, autoFocusOn);
		state.putIntegerArrayList(SELECTED_FORMATS, selectedFormats);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuItem;
		// Item titles follow the current flags, so after a restore the menu shows the restored
		// state; onOptionsItemSelected swaps the same titles when toggling.
		if (flashOn) {
			menuItem = menu.add(
					Menu.NONE,
					R.id.action_scannner_toggle_resume,
					0,
					R.string.scanner_info_resume);
		} else {
			menuItem = menu.add(Menu.NONE,
					R.id.action_scannner_toggle_resume,
					0,
					R.string.scanner_info_stop);
		}
		MenuItemCompat.setShowAsAction(menuItem,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		
		if (autoFocusOn) {
			menuItem = menu
					.add(Menu.NONE,
							R.id.action_scannner_toggle_auto_focus,
							0,
							R.string.scanner_info_auto_focus);
		} else {
			menuItem = menu
					.add(Menu.NONE,
							R.id.action_scannner_toggle_auto_focus,
							0,
							R.string.scanner_info_auto_focus_off);
		}

		MenuItemCompat.setShowAsAction(menuItem,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		
		menuItem = menu.add(Menu.NONE, R.id.action_scannner_choose_types, 0,
				R.string.select_scan_types);
		MenuItemCompat.setShowAsAction(menuItem,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_scannner_toggle_resume:
			// Toggles flash and updates both the item title and the live view.
			flashOn = !flashOn;

			if (flashOn) {
				item.setTitle(R.string.scanner_info_resume);
			} else {
				item.setTitle(R.string.scanner_info_stop);
			}

			scannerView.setFlash(flashOn);

			return true;
		case R.id.action_scannner_toggle_auto_focus:
			autoFocusOn = !autoFocusOn;

			if (autoFocusOn) {
				item.setTitle(R.string.scanner_info_auto_focus);
			} else {
				item.setTitle(R.string.scanner_info_auto_focus_off);
			}

			scannerView.setAutoFocus(autoFocusOn);

			return true;
		case R.id.action_scannner_choose_types:
			// Opening the picker is best effort; any failure is ignored, and unlike the toggles
			// this case falls through to the superclass.
			try {
				FormatSelectorDialogFragment
						.newInstance(this, selectedFormats).show(
								getSupportFragmentManager(), FORMAT_SELECTOR_TAG);
			} catch (Exception e) {
				// do nothing
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void handleResult(Result rawResult) {
		try {
			// The sound is best effort: any exception, such as no ringtone being available, is
			// ignored and the dialog still shows.
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),
					notification);
			r.play();

		} catch (Exception e) {
		}

		this.showMessageDialog("Contents = "
				+ rawResult.getContents() + ", Format = "
				+ rawResult.getBarcodeFormat().getName());

		TextView backTv = (TextView) findViewById(R.id.qrcode_scanner_back);
		this.updateScanLabel(backTv);
	}

	public void showMessageDialog(String message) {
		try {
			DialogFragment fragment = MessageDialogFragment.newInstance(
					"Scan Results", message, this);

			fragment.show(getSupportFragmentManager(), SCAN_RESULTS_TAG);
		} catch (Exception e) {
			// do nothing
		}
	}

	public void closeMessageDialog() {
		this.closeDialog(SCAN_RESULTS_TAG);
	}

	public void closeFormatsDialog() {
		this.closeDialog(FORMAT_SELECTOR_TAG);
	}

	/**
	 * Dismisses the dialog registered under the tag if there is one; an absent dialog or any
	 * exception is ignored.
	 */
	public void closeDialog(String dialogName) {
		try {
			DialogFragment fragment = (DialogFragment) getSupportFragmentManager()
					.findFragmentByTag(dialogName);
			if (fragment != null) {
				fragment.dismiss();
			}
		} catch (Exception e) {
			// do nothing
		}
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		scannerView.startCamera();
		scannerView.setFlash(flashOn);
		scannerView.setAutoFocus(autoFocusOn);
	}

	@Override
	public void onFormatsSaved(ArrayList<Integer> formats) {
		// The picker's indices replace the current ones and are applied at once; an empty list
		// falls back to all formats.
		this.selectedFormats = formats;
		this.setupFormats();
	}

	public void setupFormats() {
		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		// With, say, 5 entries in ALL_FORMATS, null or empty becomes [0, 1, 2, 3, 4]; writing it
		// back means saved state and the picker see the full list.
		if (selectedFormats == null || selectedFormats.isEmpty()) {
			selectedFormats = new ArrayList<Integer>();
			for (int i = 0; i < BarcodeFormat.ALL_FORMATS.size(); i++) {
				selectedFormats.add(i);
			}
		}

		for (int index : selectedFormats) {
			// Every index must lie within ALL_FORMATS, or get throws IndexOutOfBoundsException.
			formats.add(BarcodeFormat.ALL_FORMATS.get(index));
		}
		if (scannerView != null) {
			scannerView.setFormats(formats);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The camera is released and both dialogs are dismissed by tag.
		scannerView.stopCamera();
		this.closeMessageDialog();
		this.closeFormatsDialog();
	}

	public void onStartScanClick(View v) {
		if (v != null) {
			// Toggles auto-scan on the view and updates the tapped label to match.
			scannerView.setAutoScan(!scannerView.getAutoScan());
			this.updateScanLabel((TextView) v);
		}
	}

	public void onChooseFormatsClick(View v) {
		try {
			FormatSelectorDialogFragment.newInstance(this, selectedFormats).show(
					getSupportFragmentManager(), FORMAT_SELECTOR_TAG);
		} catch (Exception e) {
			// do nothing
		}
	}

	private void updateScanLabel(TextView v) {
		if (v != null && scannerView != null) {
			if (scannerView.getAutoScan()) {
				v.setText(R.string.scanner_info_stop_details);
			} else {
				v.setText(R.string.scanner_info_resume_details);
			}
		}
	}

	private static final String FLASH_STATE = "FLASH_STATE";
	private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
	private static final String SELECTED_FORMATS = "SELECTED_FORMATS";

	/**
	 * closeDialog finds dialogs by these tags, so showing and closing must use the same tag.
	 */
	private static final String SCAN_RESULTS_TAG = "scan_results";
	private static final String FORMAT_SELECTOR_TAG = "format_selector";
}
