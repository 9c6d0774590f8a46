// Stand-in of React Native's LifecycleEventListener: told by the context when the host activity resumes, pauses or ends.
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
