// Stand-in for React Native's JavaOnlyMap: a WritableMap kept in Java (no JS runtime here).
// Numbers read back as JS would hand them (any Number).
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {

    private final Map<String, Object> mBacking;

    public JavaOnlyMap() {
        mBacking = new LinkedHashMap<>();
    }

    public JavaOnlyMap(Map<String, Object> values) {
        mBacking = new LinkedHashMap<>(values);
    }

    /** A value as JS hands it to native code: a Map as a ReadableMap, a List as a ReadableArray. */
    @SuppressWarnings("unchecked")
    public static Object readable(Object value) {
        return value instanceof Map ? new JavaOnlyMap((Map<String, Object>) value)
                : value instanceof List ? new JavaOnlyArray((List<Object>) value) : value;
    }

    @Override
    public boolean hasKey(String name) {
        return mBacking.containsKey(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) mBacking.get(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) mBacking.get(name)).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return ((Number) mBacking.get(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) mBacking.get(name);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mBacking.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        mBacking.put(key, value);
    }

    /**
     * Only boolean, int and string puts exist here. React Native's WritableMap also takes doubles,
     * nulls, nested maps and arrays.
     */
    @Override
    public void putString(String key, String value) {
        mBacking.put(key, value);
    }

    @Override
    public String toString() {
        return mBacking.toString();
    }
}
