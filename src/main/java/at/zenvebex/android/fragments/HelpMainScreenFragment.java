/*
 * A five-page help overlay for the main screen: install stores the pref_show_help_main_screen key
 * and the listener, and onCreateView inflates the layout and binds five steps.
 */
package at.zenvebex.android.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.zenvebex.android.R;

/**
 * This dialog provides an overview of the main screen functions.
 */
public class HelpMainScreenFragment extends HelpBaseScreenFragment {
		
	
	/**
	 * Use this instead of the constructor so that setup runs; nothing is displayed until show is
	 * called.
	 */
	public static HelpMainScreenFragment install(FragmentActivity activity, HelpBaseScreenFragment.HelpScreenListener listener) {
		HelpMainScreenFragment f = new HelpMainScreenFragment();
		f.setup(activity, "pref_show_help_main_screen", listener);
		return f;
	}
	
	public HelpMainScreenFragment() {
	}
	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View contentView = inflater.inflate(R.layout.dialog_layout_help_1, container, false);
		
		if (contentView != null) {			
			// Five steps map to page_1 through page_5, so a next click on page_5 closes the
			// overlay.
			bindViews(contentView, 5);
		}
		
		return contentView;
	}
}
