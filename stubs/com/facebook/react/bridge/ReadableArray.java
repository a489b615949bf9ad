// Stand-in for React Native's ReadableArray: a JS array as native code reads it.
package com.facebook.react.bridge;

/**
 * This reads only ints, strings and maps. React Native's ReadableArray also reads booleans,
 * doubles, nested arrays, nulls and value types.
 */
public interface ReadableArray {
    int size();

    int getInt(int index);

    String getString(int index);

    ReadableMap getMap(int index);
}
