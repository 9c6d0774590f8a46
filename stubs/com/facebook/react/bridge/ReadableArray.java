// Stand-in of React Native's ReadableArray: a list handed between native code and JS.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    ReadableMap getMap(int index);
}
