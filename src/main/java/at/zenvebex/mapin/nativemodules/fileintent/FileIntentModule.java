/*
 * Sends file path events from native code to JavaScript, and holds them until JavaScript says it
 * is ready. The constructor stores itself in a static field so other native code can reach it
 * through getInstance, and registers for host lifecycle callbacks. emitFilePathEvent sends at once
 * when React is active and the ready flag is set; otherwise it queues the event, keeping only the
 * newest per event name. The queue is flushed when JavaScript calls setJavaScriptReady and on each
 * host resume. onHostDestroy clears the flag, so events queue again until the next ready signal.
 */
package at.zenvebex.mapin.nativemodules.fileintent;

import android.util.Log;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class FileIntentModule extends ReactContextBaseJavaModule implements LifecycleEventListener {
    private static final String TAG = "FileIntentModule";
    /**
     * Holds the most recently constructed module, so it points at the current one after React
     * recreates its modules.
     */
    private static FileIntentModule instance;
    private List<PendingEvent> pendingEvents = new ArrayList<>();
    /**
     * Set only by JavaScript through setJavaScriptReady and cleared by onHostDestroy; while false,
     * every event is queued.
     */
    private boolean isJavaScriptReady = false;

    public FileIntentModule(ReactApplicationContext reactContext) {
        super(reactContext);
        instance = this;
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        return "FileIntentModule";
    }

    public static FileIntentModule getInstance() {
        return instance;
    }

    @ReactMethod
    public void setJavaScriptReady() {
        Log.d(TAG, "JavaScript signaled ready, sending " + pendingEvents.size() + " pending events");
        isJavaScriptReady = true;
        sendPendingEvents();
    }

    public void emitFilePathEvent(String eventName, String filePath) {
        ReactContext reactContext = getReactApplicationContext();

        // The same three conditions as isReactContextReady; all must hold before an emit is tried.
        if (reactContext != null && reactContext.hasActiveReactInstance() && isJavaScriptReady) {
            try {
                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(eventName, filePath);
                Log.d(TAG, "Successfully emitted event: " + eventName + " with path: " + filePath);
            } catch (Exception e) {
                Log.e(TAG, "Error emitting event: " + eventName, e);
                // A failed emit is queued rather than dropped, so a later flush retries it.
                queuePendingEvent(eventName, filePath);
            }
        } else {
            Log.d(TAG, "React not ready, queuing event: " + eventName);
            queuePendingEvent(eventName, filePath);
        }
    }

    private void queuePendingEvent(String eventName, String filePath) {
        // Remove duplicate events (last one wins)
        for (int i = pendingEvents.size() - 1; i >= 0; i--) {
            if (pendingEvents.get(i).eventName.equals(eventName)) {
                pendingEvents.remove(i);
            }
        }

        pendingEvents.add(new PendingEvent(eventName, filePath));
        Log.d(TAG, "Queued pending event. Total pending: " + pendingEvents.size());
    }

    private void sendPendingEvents() {
        ReactContext reactContext = getReactApplicationContext();
        // When React is not ready, the queue is left untouched and waits for the next resume or
        // ready signal.
        if (reactContext == null || !reactContext.hasActiveReactInstance() || !isJavaScriptReady) {
            Log.d(TAG, "Cannot send pending events yet, React not ready");
            return;
        }
        Log.d(TAG, "React Context was ready!");


        // Create a copy to avoid concurrent modification
        List<PendingEvent> eventsToSend = new ArrayList<>(pendingEvents);
        // Clearing before the loop lets failed events go back into the now-empty list without
        // being sent again in this pass.
        pendingEvents.clear();

        for (PendingEvent event : eventsToSend) {
            try {
                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(event.eventName, event.filePath);
                Log.d(TAG, "Sent pending event: " + event.eventName + " with path: " + event.filePath);
            } catch (Exception e) {
                Log.e(TAG, "Error sending pending event: " + event.eventName, e);
                // Re-queue if it failed
                pendingEvents.add(event);
            }
        }
    }

    public boolean isReactContextReady() {
        ReactContext reactContext = getReactApplicationContext();
        return reactContext != null && reactContext.hasActiveReactInstance() && isJavaScriptReady;
    }

    @Override
    public void onHostResume() {
        Log.d(TAG, "onHostResume - attempting to send pending events");
        sendPendingEvents();
    }

    @Override
    public void onHostPause() {
        // Nothing needed here
    }

    @Override
    public void onHostDestroy() {
        // Queued events survive here and are sent once JavaScript signals ready again.
        isJavaScriptReady = false;
    }

    /**
     * One queued event name with the file path to send with it.
     */
    private static class PendingEvent {
        String eventName;
        String filePath;

        PendingEvent(String eventName, String filePath) {
            this.eventName = eventName;
            this.filePath = filePath;
        }
    }
}
