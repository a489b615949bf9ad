// Stand-in for React Native's ReactApplication (the runtime can't run here): the app hands out its host.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
