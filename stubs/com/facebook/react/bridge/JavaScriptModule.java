// Stand-in of React Native's JavaScriptModule: marks a JS-side module that native code calls.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
