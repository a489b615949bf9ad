/*
 * Date picker for React Native that reports every change to JavaScript as a
 * GKDatePickViewValueChanged event on this view's id.
 */
package com.prirotia.reactnative.datepickview;

import android.widget.DatePicker;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Locale;

/**
 * 日期选择：日期变化时向 JS 发 GKDatePickViewValueChanged（onDateChange），date 为 yyyy-MM-dd
 */
public class GKDatePickView extends DatePicker {

    public GKDatePickView(final ThemedReactContext context) {
        super(context);
        // Starts on the picker's current date; the listener passed here is what sends the events.
        init(getYear(), getMonth(), getDayOfMonth(), new OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                WritableMap event = Arguments.createMap();
                // DatePicker months start at 0, so 1 is added: month 0 with day 7 ends in
                // "-01-07"; the US locale keeps the digits ASCII.
                event.putString("date", String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
                context.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "GKDatePickViewValueChanged", event);
            }
        });
    }
}
