// Stand-in of React Native's NativeModule: a module the host finds by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
