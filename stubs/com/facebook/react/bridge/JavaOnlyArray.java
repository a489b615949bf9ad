// Stand-in for React Native's JavaOnlyArray: a WritableArray kept in Java (no JS runtime here).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements WritableArray {

    private final List<Object> mBacking;

    public JavaOnlyArray() {
        mBacking = new ArrayList<>();
    }

    public JavaOnlyArray(List<Object> values) {
        mBacking = new ArrayList<>(values);
    }

    @Override
    public int size() {
        return mBacking.size();
    }

    @Override
    public int getInt(int index) {
        return ((Number) mBacking.get(index)).intValue();
    }

    @Override
    public String getString(int index) {
        return (String) mBacking.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) JavaOnlyMap.readable(mBacking.get(index));
    }

    @Override
    public void pushInt(int value) {
        mBacking.add(value);
    }

    @Override
    public void pushString(String value) {
        mBacking.add(value);
    }

    @Override
    public void pushMap(WritableMap map) {
        mBacking.add(map);
    }

    @Override
    public String toString() {
        return mBacking.toString();
    }
}
