// Stand-in of React Native's DeviceEventManagerModule: only its JS event emitter, which keeps what is emitted.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

import java.util.ArrayList;
import java.util.List;

public class DeviceEventManagerModule {

    public static class RCTDeviceEventEmitter implements JavaScriptModule {
        private final List<String> eventNames = new ArrayList<>();
        private final List<Object> eventData = new ArrayList<>();

        public void emit(String eventName, Object data) {
            // The event is only recorded here, while React Native's emitter is an interface whose
            // emit sends the event to JS.
            eventNames.add(eventName);
            eventData.add(data);
        }

        /** The data of each event emitted under this name, oldest first. */
        public List<Object> getEmitted(String eventName) {
            List<Object> ret = new ArrayList<>();
            for (int i = 0; i < eventNames.size(); i++) {
                if (eventNames.get(i).equals(eventName)) {
                    ret.add(eventData.get(i));
                }
            }
            return ret;
        }
    }
}
