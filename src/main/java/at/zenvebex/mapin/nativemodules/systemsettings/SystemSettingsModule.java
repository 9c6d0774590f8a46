/*
 * Exposes a blocking synchronous React Native method, under the module name "SystemSettings", that
 * infers whether the device uses gesture navigation from the size of the navigation bar's bottom
 * inset.
 */
package at.zenvebex.mapin.nativemodules.systemsettings;

import android.app.Activity;
import android.graphics.Insets;
import android.os.Build;
import android.view.WindowInsets;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SystemSettingsModule extends ReactContextBaseJavaModule {

    public SystemSettingsModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "SystemSettings";
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isUsingGestureNavigation() {
        System.out.println("Checking navigation mode");
        Activity activity = getCurrentActivity();
        // The insets API needs Android 11 (R) or later; an older version, no current activity, or
        // a decor view without insets all fall through to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && activity != null) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                Insets navigationInsets = insets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars());
                int bottomInset = navigationInsets.bottom;
                System.out.println("bottomInset: " + bottomInset);

                // if we use gesture navigation then we will have a much smaller inset: at most 100
                // px on a 3x screen, scaled to this screen's density
                float density = activity.getResources().getDisplayMetrics().density;
                // Example: at density 2.75 the threshold is 100 * 2.75 / 3 ≈ 91.7 px, so a 66 px
                // inset counts as gesture navigation while a 144 px inset does not.
                return bottomInset <= 100 * density / 3;
            }
        }
        return false;
    }
}
