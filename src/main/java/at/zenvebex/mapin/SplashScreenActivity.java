/*
 * Splash screen without a title bar that starts SplashLoadTask once its layout is set and swallows
 * every key press while it is shown.
 */
package at.zenvebex.mapin;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import unnamed.SplashLoadTask;

public class SplashScreenActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must be called before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_splashscreen);
	
		SplashLoadTask task = new SplashLoadTask(this);
        task.execute();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returning true for every key code, back included, keeps the user on this screen; no key
    	// reaches default handling.
    	return true;
    }
}
