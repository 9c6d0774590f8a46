/*
 * Activity whose onCreate only calls the parent, so all behavior comes from
 * PictureViewerActivityAbstract.
 */
package at.zenvebex.mapin;

import android.os.Bundle;

import at.zenvebex.android.PictureViewerActivityAbstract;

public class PictureViewerActivity extends PictureViewerActivityAbstract {
	
	/* (non-Javadoc)
	 * @see at.zenvebex.android.PictureViewerActivityAbstract#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
