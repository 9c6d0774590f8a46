/*
 * Builds the help screen shown for choosing KML files: install configures a new instance with the
 * host activity and a preference key, and onCreateView inflates the screen's layout and hands it
 * to the base class's bindViews.
 */
package at.zenvebex.android.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.zenvebex.android.R;

public class HelpSelectKMLScreenFragment extends HelpBaseScreenFragment {
	public HelpSelectKMLScreenFragment() {
		super();
	}

	public static HelpSelectKMLScreenFragment install(
			final FragmentActivity activity) {
		final HelpSelectKMLScreenFragment fragment = new HelpSelectKMLScreenFragment();
		fragment.activity = activity;
		// The base class keeps this key. Each help screen sets its own key when it is built
		// through install.
		fragment.prefKey = "pref_show_help_select_kml_screen";
		// This screen sets no listener, so the base class's listener field stays null.
		fragment.listener = null;
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(
				R.layout.fragment_help_select_kml_screen, container, false);
		// bindViews runs only when inflation returned a view. The same view, even a null one, is
		// returned either way.
		if (view != null) {
			bindViews(view, 2);
		}
		return view;
	}
}
