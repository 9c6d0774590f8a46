/*
 * Builds a vertical menu of image buttons for the five add actions. The item stored in preferences
 * as activated comes first, and the rest follow in menuItemIds order, each with a top margin. Each
 * button passes its item id to PopupMenuItemClickListener. show() and close() call the listener's
 * onMenuOpen and onMenuClose before the fragment transaction, even when there is no
 * FragmentManager and nothing is shown. The listener classes read state through the static
 * accessors.
 */
package at.zenvebex.android.fragments;

import at.zenvebex.android.R;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import unnamed.MenuItemView;
import unnamed.PopupMenuCloseClickListener;
import unnamed.PopupMenuItemClickListener;

public class PopupMenuDialog extends DialogFragment {

    /**
     * Item ids 1 to 5. createMenuItemView() maps them to icons, and the activated-item preference
     * stores one of them.
     */
    public static final int MENU_ADD_POINT = 1;
    public static final int MENU_ADD_PHOTO_POINT = 2;
    public static final int MENU_ADD_LINE = 3;
    public static final int MENU_ADD_AREA = 4;
    public static final int MENU_ADD_GPS_LOGGING = 5;

    /**
     * Gives the order of the items that follow the activated one.
     */
    private static final int[] menuItemIds = new int[]{
            MENU_ADD_POINT, MENU_ADD_PHOTO_POINT, MENU_ADD_LINE, MENU_ADD_AREA, MENU_ADD_GPS_LOGGING
    };
    private FragmentManager fragmentManager;
    private PopupMenuDialogListener listener;
    private SharedPreferences preferences;
    private int activeItem = 0;
    /**
     * Set only in install(); the listener classes read it through isMenuEnabled().
     */
    private boolean menuEnabled;

    public interface PopupMenuDialogListener {
        void onMenuItemClick(int menuItemId);
        void onMenuOpen();
        void onMenuClose();
    }

    // Accessors used by the dialog's listener classes.
    public static boolean isMenuEnabled(PopupMenuDialog dialog) {
        return dialog.menuEnabled;
    }

    public static SharedPreferences getPreferences(PopupMenuDialog dialog) {
        return dialog.preferences;
    }

    public static PopupMenuDialogListener getListener(PopupMenuDialog dialog) {
        return dialog.listener;
    }

    public static PopupMenuDialog install(FragmentManager fm, boolean enabled, PopupMenuDialogListener listener, SharedPreferences preferences) {
        PopupMenuDialog d = new PopupMenuDialog();
        d.fragmentManager = fm;
        d.listener = listener;
        d.preferences = preferences;
        d.menuEnabled = enabled;
        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_popup_menu, container, false);

        if (view != null) {
            view.findViewById(R.id.popup_menu_close).setOnClickListener(new PopupMenuCloseClickListener(this));

            LinearLayout menuLayout = (LinearLayout) view.findViewById(R.id.popup_menu_items);
            if (menuLayout != null) {
                menuLayout.removeAllViews();

                // Without preferences, the first item is 1, which is MENU_ADD_POINT.
                int activatedItem = 1;
                if (preferences != null) {
                    // A stored value outside 1 to 5, such as 9, is still shown first with the
                    // default icon. Because no id equals 9, all five items follow it, for six
                    // buttons in total.
                    activatedItem = preferences.getInt("pref_header_menu_item_activated", MENU_ADD_POINT);
                }

                // add activated menu item
                MenuItemView activeMenuItem = createMenuItemView(activatedItem, false);
                menuLayout.addView(activeMenuItem.view);

                // add rest
                for (int itemId : menuItemIds) {
                    if (activatedItem != itemId) {
                        MenuItemView menuItem = createMenuItemView(itemId, true);
                        menuLayout.addView(menuItem.view);
                    }
                }
            }
        }

        return view;
    }

    private MenuItemView createMenuItemView(final int itemId, boolean addTopMargin) {
        ImageView imageView = new ImageView(getContext());
        imageView.setClickable(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // On a freshly built ImageView this is null, so the first branch creates new square
        // params.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // getDimension returns pixels as a float, and the cast drops the fraction.
        int size = (int) getContext().getResources().getDimension(R.dimen.popup_menu_item_size);
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(size, size);
        } else {
            layoutParams.height = size;
            layoutParams.width = size;
        }

        if (addTopMargin) {
            layoutParams.topMargin = (int) getContext().getResources().getDimension(R.dimen.popup_menu_item_margin);
        }
        imageView.setLayoutParams(layoutParams);

        int resourceId;
        switch (itemId) {
            case MENU_ADD_POINT:
                resourceId = R.drawable.ic_add_point;
                break;
            case MENU_ADD_PHOTO_POINT:
                resourceId = R.drawable.ic_add_photo;
                break;
            case MENU_ADD_LINE:
                resourceId = R.drawable.ic_add_line;
                break;
            case MENU_ADD_AREA:
                resourceId = R.drawable.ic_add_area;
                break;
            case MENU_ADD_GPS_LOGGING:
                resourceId = R.drawable.ic_gps_logging;
                break;
            default:
                // Any id outside the five constants gets this icon.
                resourceId = R.drawable.nav_favorites;
                break;
        }
        imageView.setImageResource(resourceId);
        imageView.setBackgroundResource(R.drawable.popup_menu_item_bg);

        // The click listener gets the item id, not the view's position in the menu.
        imageView.setOnClickListener(new PopupMenuItemClickListener(this, itemId));

        MenuItemView result = new MenuItemView(this);
        result.view = imageView;
        result.itemId = itemId;
        // Always false here, including for the item shown first.
        result.activated = false;
        return result;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        return dialog;
    }

    public void show() {
        if (listener != null) {
            // Called even when fragmentManager is null and the menu is never added.
            listener.onMenuOpen();
        }
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.add(android.R.id.content, this).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    public void close() {
        if (listener != null) {
            // Called even when fragmentManager is null and nothing is removed.
            listener.onMenuClose();
        }
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            fragmentTransaction.remove(this).commitAllowingStateLoss();
        }
    }
}
