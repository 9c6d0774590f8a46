/*
 * Shared machinery for multi-page help overlays. A subclass's install factory calls setup with the
 * activity, a preference key and a listener. Its onCreateView then calls bindViews to find up to
 * six pages and wire their next and close buttons. show() adds the fragment into the activity's
 * content view and reports start, and each next click steps currentPage forward and reports the
 * change. hide() reports stop, writes false under the preference key and removes the fragment,
 * while showing only mirrors the last show or hide call.
 */
package at.zenvebex.android.fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import at.zenvebex.android.R;
import at.zenvebex.android.data.UserData;

/**
 * Base class for help screens that show a sequence of pages.
 */
public abstract class HelpBaseScreenFragment extends DialogFragment {

	public interface HelpScreenListener {
		/**
		 * Called when help screen is displayed
		 */
		void onHelpScreenStart();
		
		void onHelpScreenStop();
		
		void onHelpScreenChanged(int currentPage);
	}
	
	/**
	 * Preference key that hide() sets to false; each subclass passes its own.
	 */
	String prefKey;
	
	
	HelpScreenListener listener;
	/**
	 * Supplies the support FragmentManager that every close path hands to hide; it is set only
	 * through setup.
	 */
	FragmentActivity activity;

	private View[] pageViews;
	private View[] pageNextButtons;
	private View[] pageCloseButtons;
	private View navigationBar;
	private View closeButton;
	private View dontShowButton;
	/**
	 * Zero-based index of the visible page, reset to 0 by bindViews.
	 */
	public int currentPage;
	/**
	 * Assigned in onActivityCreated, so any close relies on that callback having run before hide()
	 * writes the preference.
	 */
	private SharedPreferences preferences;
	
	
	/**
	 * Must run before the fragment is shown, since show, hide and the click handlers read these
	 * fields.
	 */
	final void setup(FragmentActivity currentActivity, String prefKey, HelpScreenListener listener) {
		this.activity = currentActivity;
		this.prefKey = prefKey;
		this.listener = listener;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}
	
	
	/**
	 * Step i maps to page_(i+1), next_button_(i+1) and close_button_(i+1) for i from 0 to 5, and
	 * later steps get null slots. Visibility is not set here, so what shows first comes from the
	 * layout.
	 */
	final void bindViews(View contentView, int numberOfSteps) {
		
		currentPage = 0;
		navigationBar = contentView.findViewById(R.id.navigation_bar);
		closeButton = contentView.findViewById(R.id.button_close_help);
		dontShowButton = contentView.findViewById(R.id.dont_show);
		pageViews = new View[numberOfSteps];
		pageNextButtons = new View[numberOfSteps];
		pageCloseButtons = new View[numberOfSteps];
		// The header close button advances a page and closes only on the last page; it is wired
		// only when a navigation bar exists.
		if (closeButton != null && navigationBar != null) {
			closeButton.setOnClickListener(nextListener);
		}
		
		for (int i=0; i<numberOfSteps; i++) {
			switch (i) {
			case 0:
				pageViews[i] = contentView.findViewById(R.id.page_1);
				pageNextButtons[i] = contentView.findViewById(R.id.next_button_1);
				pageCloseButtons[i] = contentView.findViewById(R.id.close_button_1);
				break;
			case 1:
				pageViews[i] = contentView.findViewById(R.id.page_2);
				pageNextButtons[i] = contentView.findViewById(R.id.next_button_2);
				pageCloseButtons[i] = contentView.findViewById(R.id.close_button_2);
				break;
			case 2:
				pageViews[i] = contentView.findViewById(R.id.page_3);
				pageNextButtons[i] = contentView.findViewById(R.id.next_button_3);
				pageCloseButtons[i] = contentView.findViewById(R.id.close_button_3);
				break;
			case 3:
				pageViews[i] = contentView.findViewById(R.id.page_4);
				pageNextButtons[i] = contentView.findViewById(R.id.next_button_4);
				pageCloseButtons[i] = contentView.findViewById(R.id.close_button_4);
				break;
			case 4:
				pageViews[i] = contentView.findViewById(R.id.page_5);
				pageNextButtons[i] = contentView.findViewById(R.id.next_button_5);
				pageCloseButtons[i] = contentView.findViewById(R.id.close_button_5);
				break;
			case 5:
				pageViews[i] = contentView.findViewById(R.id.page_6);
				pageNextButtons[i] = contentView.findViewById(R.id.next_button_6);
				pageCloseButtons[i] = contentView.findViewById(R.id.close_button_6);
				break;
			default:
				break;
			}
			
			// Missing buttons are skipped, so a layout may omit any of them.
			if (pageNextButtons[i] != null) pageNextButtons[i].setOnClickListener(nextListener);
			if (pageCloseButtons[i] != null) pageCloseButtons[i].setOnClickListener(dismissListener);		
		}
		
		
		
		// Has the same effect as closing, because hide always stores false under prefKey.
		if (dontShowButton != null) {
				dontShowButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hide(activity.getSupportFragmentManager());
					}

			});
		}
		
	}
	
	
	/**
	 * Hides every page, advances currentPage, and notifies the listener with the new index before
	 * that page is made visible. On the last page it closes as dismissListener does.
	 */
	private View.OnClickListener nextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Example with 5 pages: from currentPage 3 a click shows index 4; from 4, 4 + 1 >= 5,
			// so it closes instead.
			if (currentPage + 1 >= pageViews.length) {
				hide(activity.getSupportFragmentManager());
				return;
			}
			for (int i=0; i<pageViews.length; i++) {
				if (pageViews[i] != null) pageViews[i].setVisibility(View.GONE);
			}
			currentPage++;
			if (listener != null) listener.onHelpScreenChanged(currentPage);
			if (pageViews[currentPage] != null) pageViews[currentPage].setVisibility(View.VISIBLE);
		}
	};
		
	private View.OnClickListener dismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			hide(activity.getSupportFragmentManager());
		}
	};
	
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // No title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do not cancel it, so it closes only through hide.
        dialog.setCancelable(false);
        return dialog;
    }
	
	private boolean showing = false;
	
    
	/**
	 * onHelpScreenStart fires even when fm is null, and then nothing is added.
	 * commitAllowingStateLoss lets the add proceed after the activity has saved its state, at the
	 * cost of that change being lost on restore.
	 */
	public void show(FragmentManager fm) {
		showing = true;
		if (listener != null) listener.onHelpScreenStart();
	    if (fm != null) {
	         FragmentTransaction ft = fm.beginTransaction();
	         ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	         ft.add(android.R.id.content, this).commitAllowingStateLoss();
	     }		
	}

	
	public final void hide(FragmentManager fm) {
		showing = false;
		if (listener != null) listener.onHelpScreenStop();
		UserData.setSettingBoolean(preferences, prefKey, false); // don't show this again when asking by code, user has seen it by now
	     if (fm != null) {
	         FragmentTransaction ft = fm.beginTransaction();
	         ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
	         ft.remove(this).commitAllowingStateLoss();
	     }
	}
	
	/**
	 * Reflects only show and hide calls, not whether the fragment is actually attached.
	 */
	public boolean isShowing() {
		return showing;
	}
}
