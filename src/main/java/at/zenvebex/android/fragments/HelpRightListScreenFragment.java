/*
 * A six-page help overlay for the right list screen: install stores the
 * pref_show_help_right_list_screen key and the listener, and onCreateView inflates the layout and
 * binds six steps.
 */
package at.zenvebex.android.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.zenvebex.android.R;

/**
 * This dialog provides an overview of the right list screen functions.
 */
public class HelpRightListScreenFragment extends HelpBaseScreenFragment {
	
	
	/**
	 * Use this instead of the constructor so that setup runs; the overlay appears only after show
	 * is called.
	 */
	public static HelpRightListScreenFragment install(FragmentActivity activity, HelpBaseScreenFragment.HelpScreenListener listener) {
		HelpRightListScreenFragment f = new HelpRightListScreenFragment();
		f.setup(activity, "pref_show_help_right_list_screen", listener);
		return f;
	}
	
	public HelpRightListScreenFragment() {
	}
	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View contentView = inflater.inflate(R.layout.dialog_layout_help_right_list, container, false);
		
		if (contentView != null) {					
			// Six steps use every id slot bindViews knows, page_1 through page_6, and a next click
			// on page_6 closes the overlay.
			bindViews(contentView, 6);
		}
		
		return contentView;
	}
}
