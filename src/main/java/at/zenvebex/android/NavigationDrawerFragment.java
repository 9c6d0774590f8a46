/*
 * Builds the left navigation drawer as a list of icon/title maps, shows it in a ListView, and
 * reports picks to the host activity, which onAttach requires to implement
 * NavigationDrawerCallbacks. Each item's drawable id doubles as its identifier, so selectItem
 * passes that id, not the position, to onNavigationDrawerItemSelected. The host must call setUp
 * with its DrawerLayout; until then closeDrawer and openDrawer do nothing and isDrawerOpen is
 * false. The static selectItem and getCallbacks give listener classes access to the private list,
 * position and callbacks.
 */
package at.zenvebex.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import at.zenvebex.android.adapters.DrawlerAdapter;
import at.zenvebex.mapin.MainActivity;
import at.zenvebex.mapin.data.LeftMenuItems;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.DrawerStateListener;
import unnamed.NavigationItemClickListener;

public class NavigationDrawerFragment extends Fragment {
	/**
	 * Bundle key under which the checked position survives recreation; written in
	 * onSaveInstanceState and read in onCreate.
	 */
	private static final String				STATE_SELECTED_POSITION		= "selected_navigation_drawer_position";
	/**
	 * Backing list shared with the adapter; buildMenu rebuilds it in place, so the adapter keeps
	 * the same list object.
	 */
	private final ArrayList<HashMap<String, Object>> menuItemList		= new ArrayList<HashMap<String, Object>>();
	private ListView						listView;
	/**
	 * Cached pref_wms_layers value that decides whether the manage_wms item is listed;
	 * updateLeftMenuItem compares it with the stored setting.
	 */
	private boolean							wmsLayersEnabled;
	private DrawerLayout					drawerLayout;
	private View							drawerView;
	private int								selectedPosition			= 0;
	private NavigationDrawerCallbacks		callbacks;
	private SharedPreferences				preferences;
	private DrawlerAdapter					adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
		}
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		wmsLayersEnabled = preferences.getBoolean("pref_wms_layers", false);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the list layout for this fragment
		listView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

		// Set the list's click listener
		listView.setOnItemClickListener(new NavigationItemClickListener(this));
		buildMenu();
		// The adapter binds each map's icon and title keys to a row's menuIcon and mapTypeName
		// views in list order, so row positions equal list indexes.
		adapter = new DrawlerAdapter(getActivity(), menuItemList, new String[] { "icon", "title" }, new int[] { R.id.menuIcon,
				R.id.mapTypeName });
		listView.setAdapter(adapter);
		listView.setItemChecked(selectedPosition, true);
		return listView;
	}

	public void updateLeftMenuItem() {
		// Rebuilds only when the WMS setting differs from the cached value, so a resume with an
		// unchanged setting does no work.
		if (wmsLayersEnabled != preferences.getBoolean("pref_wms_layers", false)) {
			wmsLayersEnabled = preferences.getBoolean("pref_wms_layers", false);
			buildMenu();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * @brief Checks if menu is open.
	 * 
	 * @return True if open.
	 */
	public boolean isDrawerOpen() {
		return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
	}

	private void buildMenu() {
		// Cleared first so that a rebuild does not duplicate entries.
		menuItemList.clear();
		// Outside MainActivity a back item goes first, shifting every other item down by one
		// position.
		if (!getActivity().getClass().getName().equals(MainActivity.class.getName())) {
			HashMap<String, Object> menuItem = new HashMap<String, Object>();
			menuItem.put("icon", R.drawable.nav_back);
			menuItem.put("title", getString(R.string.menu_back));
			menuItemList.add(menuItem);
		}

		for (int item : LeftMenuItems.menuItems) {
			// This item is only shown when WMS layers are enabled
			if (!wmsLayersEnabled && item == R.drawable.manage_wms) {
				continue;
			}
			HashMap<String, Object> menuItem = new HashMap<String, Object>();
			menuItem.put("icon", item);

			// An icon without a case here gets a row with no title.
			switch (item) {
				case R.drawable.nav_about:
					menuItem.put("title", getString(R.string.menu_about));
					break;
				case R.drawable.nav_favorites:
					menuItem.put("title", getString(R.string.menu_favorites));
					break;
				case R.drawable.nav_surround:
					menuItem.put("title", getString(R.string.menu_ar));
					break;
				case R.drawable.network_link:
					menuItem.put("title", getString(R.string.menu_network_links));
					break;
				case R.drawable.nav_routes:
					menuItem.put("title", getString(R.string.menu_routes));
					break;
				case R.drawable.nav_donate:
					menuItem.put("title", getString(R.string.donate));
					break;
				case R.drawable.ic_file_kml:
					menuItem.put("title", getString(R.string.menu_files));
					break;
				case R.drawable.manage_wms:
					menuItem.put("title", getString(R.string.delete_data_weather));
					break;
				case R.drawable.nav_layers:
					menuItem.put("title", getString(R.string.menu_map_type));
					break;
				case R.drawable.nav_settings:
					menuItem.put("title", getString(R.string.menu_settings));
					break;
				case R.drawable.nav_traffic:
					menuItem.put("title", getString(R.string.menu_traffic));
					break;
			}

			menuItemList.add(menuItem);
		}
	}

	/**
	 * @brief Set up the drawer's list view with items and click listener
	 * @param fragmentId
	 *            The ID of the fragment.
	 * @param drawerLayout
	 *            The drawler layout.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		drawerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;
		// The shadow is drawn along the start edge, and a state listener bound to this fragment
		// receives the drawer's events.
		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		drawerLayout.setDrawerListener(new DrawerStateListener(this));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails early with a clearer message if the host does not implement the callbacks.
			callbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// With callbacks cleared, selectItem skips the report after detach; the list is emptied
		// and rebuilt by the next onCreateView.
		callbacks = null;
		menuItemList.clear();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
		super.onSaveInstanceState(outState);
	}

	public void setEnabled(boolean enabled) {
		// Disabled means locked closed, so the user cannot swipe the drawer open.
		drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void closeDrawer() {
		if (drawerLayout != null) drawerLayout.closeDrawer(drawerView);
	}
	
	public void openDrawer(){
		if (drawerLayout != null){
			drawerLayout.openDrawer(drawerView);
			System.out.println("im in ");
		}
	}

	/**
	 * @brief Open and close drawler on same time.
	 */
	static public void selectItem(NavigationDrawerFragment s, int position) {
		// The position is stored and checked before the drawer closes, then mapped to the item's
		// icon id. Example: in a screen other than MainActivity, position 0 is nav_back, so the
		// host finishes; in MainActivity, position 0 is the first listed LeftMenuItems entry.
		s.selectedPosition = position;
		if (s.listView != null) s.listView.setItemChecked(position, true);
		if (s.drawerLayout != null) s.drawerLayout.closeDrawer(s.drawerView);
		if (s.callbacks != null) {
			int menuItem = (int) s.menuItemList.get(position).get("icon");
			s.callbacks.onNavigationDrawerItemSelected(menuItem);
		}
	}

	static public NavigationDrawerCallbacks getCallbacks(NavigationDrawerFragment s) {
		return s.callbacks;
	}
}
