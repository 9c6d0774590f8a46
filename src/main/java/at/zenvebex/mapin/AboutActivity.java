/*
 * Builds a screen without a title bar and fills about_version with the app name, followed by the
 * package's version name when the package manager reports one.
 */
package at.zenvebex.mapin;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import at.zenvebex.android.CoreActivity;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends CoreActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_main);

		setTitle(getString(R.string.menu_about));

		String text = getString(R.string.app_name);
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			if (version != null) text += " " + version;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.about_version)).setText(text);

		initDrawler();
	}
}
