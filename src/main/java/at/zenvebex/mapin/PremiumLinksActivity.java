/*
 * Activity whose onCreate only calls the parent, so all behavior comes from
 * PremiumLinksActivityAbstract.
 */
package at.zenvebex.mapin;

import android.os.Bundle;

import at.zenvebex.android.PremiumLinksActivityAbstract;

public class PremiumLinksActivity extends PremiumLinksActivityAbstract {
	
	/* (non-Javadoc)
	 * @see at.zenvebex.android.PremiumLinksActivityAbstract#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
