// Stand-in for React Native's ViewManager: makes the native view of a JS component and sets its props
// (updateProperty calls the @ReactProp setter as a JS render would).
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    public Map getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    public void updateProperty(T view, String propName, Object value) throws Exception {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && prop.name().equals(propName)) {
                method.invoke(this, view, value);
                return;
            }
        }
        // A prop with no @ReactProp setter throws here, while React Native's property updater
        // skips it.
        throw new NoSuchMethodException(getName() + " has no prop " + propName);
    }
}
