// Stand-in for React Native's WritableMap: a JS object native code builds.
package com.facebook.react.bridge;

/**
 * This stub has only three setters; React Native's WritableMap also has putNull, putDouble,
 * putArray, putMap and merge.
 */
public interface WritableMap extends ReadableMap {
    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putString(String key, String value);
}
