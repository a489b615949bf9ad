// Stand-in for React Native's JavaOnlyArray: a ReadableArray kept in Java (no JS runtime here).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements ReadableArray {

    private final List<Object> mBacking;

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
    public String toString() {
        return mBacking.toString();
    }
}
