/*
 * Activity whose onCreate only calls the parent, so all behavior comes from
 * SettingMapTypeActivityAbstract.
 */
package at.zenvebex.mapin;

import android.os.Bundle;

import at.zenvebex.android.SettingMapTypeActivityAbstract;

public class SettingMapTypeActivity extends SettingMapTypeActivityAbstract {
	
	/* (non-Javadoc)
	 * @see at.zenvebex.android.SettingMapTypeActivityAbstract#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
