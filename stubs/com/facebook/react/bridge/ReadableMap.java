// Stand-in for React Native's ReadableMap: a JS object as native code reads it.
package com.facebook.react.bridge;

/**
 * This stub has only these five getters; React Native's ReadableMap also has isNull, getType,
 * getArray, getMap and toHashMap.
 */
public interface ReadableMap {
    boolean hasKey(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    String getString(String name);
}
