/*
 * Connects the add menu dialog to the map activity. Item clicks go by id to the activity's add
 * actions, and opening and closing the menu hide and show the floating add button. After every
 * click the header icon is refreshed, so it matches the item stored as chosen.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.View;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.data.UserData;
import at.zenvebex.android.fragments.PopupMenuDialog;

/**
 * The add menu: runs the chosen item, which also becomes the header's item; the add button hides
 * while the menu shows.
 */
public class PopupMenuListener implements PopupMenuDialog.PopupMenuDialogListener {

	private final CoreMapActivity activity;

	public PopupMenuListener(CoreMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMenuItemClick(int menuItemId) {
		// Unknown ids match no case and only refresh the header icon.
		switch (menuItemId) {
			case PopupMenuDialog.MENU_ADD_POINT:
				activity.popupItemAddNewPoint();
				break;
			case PopupMenuDialog.MENU_ADD_PHOTO_POINT:
				// Photo points need the camera permission; without it a request with a
				// PermissionCameraCallback is made instead of opening the camera.
				if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					activity.onHeaderCameraClick();
				} else {
					CoreMapActivity.requestCameraPermission(activity, new PermissionCameraCallback(activity));
				}
				break;
			case PopupMenuDialog.MENU_ADD_LINE:
				activity.popupItemAddNewLine();
				break;
			case PopupMenuDialog.MENU_ADD_AREA:
				activity.popupItemAddNewArea();
				break;
			case PopupMenuDialog.MENU_ADD_GPS_LOGGING:
				activity.popupItemAddNewGPSLogging();
				break;
		}
		CoreMapActivity.updateHeaderIcon(activity);
	}

	@Override
	public void onMenuOpen() {
		if (activity.mainAddButton != null) {
			activity.mainAddButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onMenuClose() {
		if (activity.mainAddButton != null
				&& UserData.getSettingBoolean(activity.setting, "pref_main_show_add_button", true)) {
			activity.mainAddButton.setVisibility(View.VISIBLE);
		}
		// The activity's dialog reference is cleared on every close.
		CoreMapActivity.clearPopupMenuDialog(activity);
	}
}
