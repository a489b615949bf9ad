/*
 * Wraps a NumberPicker as a React Native wheel: the data prop supplies the labels shown,
 * selectedIndex moves the selection, and each change sends the newly selected label to JavaScript.
 */
package com.prirotia.reactnative.wheelview;

import android.widget.NumberPicker;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * 滚轮选择器：data 为 [{label, value}]，选中项变化时把该项的 label 发给 JS (onValueChange)
 */
public class ReactWheelCurvedPickerManager extends SimpleViewManager<NumberPicker> {

    @Override
    public String getName() {
        return "WheelCurvedPicker";
    }

    @Override
    protected NumberPicker createViewInstance(final ThemedReactContext reactContext) {
        NumberPicker picker = new NumberPicker(reactContext);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker view, int oldVal, int newVal) {
                WritableMap event = Arguments.createMap();
                // The range always starts at 0, so the new value is directly an index into the
                // displayed labels.
                event.putString("data", view.getDisplayedValues()[newVal]);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), "topSelect", event);
            }
        });
        return picker;
    }

    @ReactProp(name = "data")
    public void setData(NumberPicker picker, ReadableArray items) {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            // Only label is read from each item; value is ignored.
            labels[i] = items.getMap(i).getString("label");
        }
        // Cleared first because NumberPicker rejects a range longer than the current displayed
        // array; growing from 2 to 5 labels would otherwise fail at setMaxValue.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // An empty list gives the range 0 to 0 with no labels, so the picker shows the number 0.
        picker.setMaxValue(Math.max(labels.length - 1, 0));
        picker.setDisplayedValues(labels.length > 0 ? labels : null);
    }

    @ReactProp(name = "selectedIndex")
    public void setSelectedIndex(NumberPicker picker, int index) {
        picker.setValue(index);
    }
}
