/*
 * React Native bridge that lets JavaScript parse a file at a given path. JavaScript calls
 * parseFileFromInternalPath with an id and a path, and the module hands both to an
 * OpenFileOperator with a callback. That callback settles the caller's promise and forwards
 * progress as onOpenFileProgress events. The only state kept is the React context, which builds
 * the helpers and reaches the event emitter.
 */
package at.zenvebex.mapin.nativemodules.parser;

import at.zenvebex.mapin.nativemodules.parser.data.KMLHelper;
import at.zenvebex.mapin.nativemodules.parser.entity.FileOpen;
import at.zenvebex.android.entity.KmlNetworkLink;
import at.zenvebex.mapin.nativemodules.parser.operators.OpenFileOperator;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.util.List;

public class NativeAndroidParserModule extends ReactContextBaseJavaModule {
  /**
   * The same context given to the superclass, kept here to reach the JavaScript event emitter and
   * to pass to the parser helpers.
   */
  ReactApplicationContext context;

  public NativeAndroidParserModule(ReactApplicationContext context) {
    super(context);
    this.context = context;
  }

  @Override
  public String getName() {
    // JavaScript looks the module up by this exact string, so changing it breaks every caller.
    return "NativeAndroidParser";
  }

  private void sendEvent(String eventName, WritableMap params) {
    // Progress that arrives while no JavaScript runtime is attached is dropped instead of emitted.
    if (this.context.hasActiveCatalystInstance()) {
      this.context
          .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit(eventName, params);
    }
  }

  @ReactMethod
  public void parseFileFromInternalPath(String fileId, String filePath, Promise promise) {
    KMLHelper kmlHelper = new KMLHelper(this.context);
    FileOpen selectedFile = new FileOpen(new File(filePath));
    OpenFileOperator openFileOperator = new OpenFileOperator(
        this.context,
        kmlHelper,
        fileId,
        selectedFile,
        new OpenFileOperator.OpenFileCallback() {
          @Override
          public void onOpenFileCanceled() {
          }

          @Override
          public void onOpenFileFailed(FileOpen selectedFile, String filename, int error) {
            // Rejects with a fixed code and the file name as the message; the numeric error is not
            // forwarded.
            promise.reject("FILE_OPEN_ERROR", filename);
          }

          @Override
          public void onOpenFileCompleted(FileOpen selectedFile, int countPlacemark,
              List<KmlNetworkLink> listNetworkLink) {
            // Resolves with plain true; the placemark count and the network links are discarded.
            promise.resolve(true);
          }

          @Override
          public void onOpenFileUpdateProgress(int progress) {
            WritableMap params = Arguments.createMap();
            params.putInt("progress", progress);
            sendEvent("onOpenFileProgress", params);
          }
        });

    openFileOperator.execute();
  }

  @ReactMethod
  public void addListener(String eventName) {
    // Nothing to track on the native side
  }

  @ReactMethod
  public void removeListeners(double count) {
    // Nothing to track on the native side
  }
}
