// Stand-in of React Native's ReactContext: the host's context over an Android context, with an always-running JS side.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private final List<LifecycleEventListener> lifecycleEventListeners = new ArrayList<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /** The JS side is this stand-in, so it is always there. */
    public boolean hasActiveCatalystInstance() {
        // This always answers true here, while React Native reports whether a JS instance is
        // actually running.
        return true;
    }

    public boolean hasActiveReactInstance() {
        return true;
    }

    /** The one JS module here is the device event emitter, which keeps what is emitted. */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        // Any interface other than the device event emitter makes this cast throw
        // ClassCastException, while React Native returns a proxy for each JS module.
        return jsInterface.cast(eventEmitter);
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleEventListeners.add(listener);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** Called as the host activity resumes, pauses and ends; tells the lifecycle listeners. */
    public void onHostResume(Activity activity) {
        currentActivity = activity;
        for (LifecycleEventListener listener : new ArrayList<>(lifecycleEventListeners)) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : new ArrayList<>(lifecycleEventListeners)) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : new ArrayList<>(lifecycleEventListeners)) {
            listener.onHostDestroy();
        }
        currentActivity = null;
    }
}
