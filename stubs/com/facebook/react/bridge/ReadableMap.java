// Stand-in of React Native's ReadableMap: a map handed between native code and JS.
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    String getString(String name);
}
