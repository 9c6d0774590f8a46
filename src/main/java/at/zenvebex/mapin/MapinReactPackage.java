/*
 * Registers six native modules with the React Native host and no view managers. Each call to
 * createNativeModules builds fresh module instances bound to the context it is given.
 */
package at.zenvebex.mapin;

import at.zenvebex.mapin.nativemodules.XMLValidator.XMLValidatorModule;
import at.zenvebex.mapin.nativemodules.fileintent.FileIntentModule;
import at.zenvebex.mapin.nativemodules.offlineTiles.OfflineTileProviderModule;
import at.zenvebex.mapin.nativemodules.parser.NativeAndroidParserModule;
import at.zenvebex.mapin.nativemodules.systemsettings.SystemSettingsModule;
import at.zenvebex.mapin.nativemodules.zip.ZipIntegrityModule;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the React Native host the app's native modules.
 */
public class MapinReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Every module gets the same reactContext, which is also an Android Context, so modules
        // can reach both the React instance and system services.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new NativeAndroidParserModule(reactContext));
        modules.add(new XMLValidatorModule(reactContext));
        modules.add(new SystemSettingsModule(reactContext));
        modules.add(new FileIntentModule(reactContext));
        modules.add(new OfflineTileProviderModule(reactContext));
        modules.add(new ZipIntegrityModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Empty, because this package adds native modules only and no native UI components.
        return new ArrayList<>();
    }
}
