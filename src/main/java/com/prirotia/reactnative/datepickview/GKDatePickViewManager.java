package com.prirotia.reactnative.datepickview;

import android.text.TextUtils;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

public class GKDatePickViewManager extends SimpleViewManager<GKDatePickView> {

    /**
     * Must match the component name the JavaScript side asks for, or the view cannot be found.
     */
    private static final String REACT_CLASS = "GKDatePickView";

    private ThemedReactContext mThemedReactContext;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected GKDatePickView createViewInstance(ThemedReactContext reactContext) {
        mThemedReactContext = reactContext;
        GKDatePickView picker = new GKDatePickView(reactContext);
        return picker;
    }

    @ReactProp(name = "date")
    public void setText(GKDatePickView datePickView, @Nullable String date) {
        // An empty or null date leaves the picker unchanged. Otherwise the value is read as
        // year-month-day split on dashes.
        if (!TextUtils.isEmpty(date)){
            String[] dates = date.split("-");
            int year  = Integer.parseInt(dates[0]);
            // The month is shifted to zero-based for updateDate, so an input month of 03 becomes
            // 2.
            int month = Integer.parseInt(dates[1]) - 1;
            int day = Integer.parseInt(dates[2]);
            datePickView.updateDate(year, month, day);
        }
    }

    /**
     * Maps the native event GKDatePickViewValueChanged to the JavaScript prop onDateChange.
     */
    @Override
    public Map getExportedCustomDirectEventTypeConstants(){
        return MapBuilder.of(
                "GKDatePickViewValueChanged", MapBuilder.of("registrationName", "onDateChange")
        );
    }

}
