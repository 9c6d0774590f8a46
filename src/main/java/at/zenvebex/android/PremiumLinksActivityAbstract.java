/*
 * Shows the premium links screen without a title bar, sets up the drawer, and closes on its back
 * button.
 */
package at.zenvebex.android;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class PremiumLinksActivityAbstract extends CoreActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.premium_links_main);

		setTitle(getString(R.string.premium_screen));

		initDrawler();
	}

	public void onBackButtonClick(View v) {
		finish();
	}

}
