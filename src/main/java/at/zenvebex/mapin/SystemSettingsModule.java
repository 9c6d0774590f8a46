/*
 * Synchronous bridge call that guesses whether the device uses gesture navigation from the height
 * of the bottom navigation-bar inset. The guess is made only on Android 11 and later. Older
 * versions, a missing activity, or a view without insets all report false.
 */
package at.zenvebex.mapin;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SystemSettingsModule extends ReactContextBaseJavaModule {

    public SystemSettingsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isUsingGestureNavigation() {
        System.out.println("Checking navigation mode");
        // getInsetsIgnoringVisibility and WindowInsets.Type exist only from API 30, so earlier
        // releases fall through to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Activity activity = this.getCurrentActivity();
            if (activity == null) {
                return false;
            }
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            WindowInsets insets = decorView.getRootWindowInsets();

            if (insets != null) {
                // A small navigation bar inset indicates gesture navigation
                int bottomInset = insets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()).bottom;
                System.out.println("bottomInset: " + bottomInset);
                // The threshold is 100 px on a 3x screen, scaled to this screen's density.
                if (bottomInset <= 100 * activity.getResources().getDisplayMetrics().density / 3) {
                    return true;
                }
            }
        }
        return false;
    }

    @NonNull
    @Override
    public String getName() {
        return "SystemSettings";
    }
}
