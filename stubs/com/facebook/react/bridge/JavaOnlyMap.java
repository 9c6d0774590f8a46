// Stand-in of React Native's JavaOnlyMap: a WritableMap backed by a HashMap.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Identity equals here; React Native's JavaOnlyMap compares contents.
 */
public class JavaOnlyMap implements WritableMap {
    private final HashMap<String, Object> map = new HashMap<>();

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) map.get(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) map.get(name)).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return ((Number) map.get(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) map.get(name);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        map.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        map.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        map.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        map.put(key, value);
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
