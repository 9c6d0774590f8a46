/*
 * Activity whose onCreate only calls the parent, so all behavior comes from
 * SettingsActivityAbstract.
 */
package at.zenvebex.mapin;

import android.os.Bundle;

import at.zenvebex.android.SettingsActivityAbstract;

public class SettingsActivity extends SettingsActivityAbstract {
	
	/* (non-Javadoc)
	 * @see at.zenvebex.android.SettingsActivityAbstract#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
