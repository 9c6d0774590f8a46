/*
 * Map screen class whose onCreate only calls the superclass, so it adds no behaviour of its own at
 * run time.
 */
package at.zenvebex.mapin;

import android.os.Bundle;

import at.zenvebex.android.CoreMapActivity;

/**
 * The map screen. Only forwards to the superclass; all setup lives in CoreMapActivity.
 */
public class MainActivity extends CoreMapActivity {

	/* (non-Javadoc)
	 * @see at.zenvebex.android.CoreMapActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
