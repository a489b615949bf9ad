// Stand-in for React Native's Arguments: makes the maps sent to JS.
package com.facebook.react.bridge;

public class Arguments {

    /**
     * This gives a JavaOnlyMap, while React Native's Arguments.createMap gives a
     * WritableNativeMap.
     */
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
