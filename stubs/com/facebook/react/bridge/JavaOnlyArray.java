// Stand-in of React Native's JavaOnlyArray: a WritableArray backed by an ArrayList.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Identity equals here, unlike React Native's content-based one.
 */
public class JavaOnlyArray implements WritableArray {
    private final ArrayList<Object> list = new ArrayList<>();

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) list.get(index);
    }

    @Override
    public void pushMap(ReadableMap map) {
        list.add(map);
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
