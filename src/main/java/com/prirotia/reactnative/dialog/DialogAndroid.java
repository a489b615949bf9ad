/*
 * Native module through which JavaScript shows a dialog with an optional title, content and two
 * buttons, and learns through the callback which button was pressed.
 */
package com.prirotia.reactnative.dialog;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;

/**
 * JS 弹原生对话框：title、content、positiveText、negativeText，点了哪个按钮回调给 JS
 */
public class DialogAndroid extends ReactContextBaseJavaModule {

    public DialogAndroid(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // The name JavaScript uses to reach this module.
        return "DialogAndroid";
    }

    @ReactMethod
    public void show(final ReadableMap options, final Callback callback) {
        final Activity activity = getCurrentActivity();
        // With no current activity the call returns and the callback is never invoked.
        if (activity == null) {
            return;
        }
        // ReactMethod calls arrive off the main thread, and the dialog must be built and shown on
        // the UI thread.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                // Each key is optional; a missing key is simply not set on the builder.
                if (options.hasKey("title")) builder.title(options.getString("title"));
                if (options.hasKey("content")) builder.content(options.getString("content"));
                if (options.hasKey("positiveText")) builder.positiveText(options.getString("positiveText"));
                if (options.hasKey("negativeText")) builder.negativeText(options.getString("negativeText"));
                builder.onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Anything other than the positive button, such as the negative one, is
                        // reported as "onNegative".
                        callback.invoke(which == DialogAction.POSITIVE ? "onPositive" : "onNegative");
                    }
                }).show();
            }
        });
    }
}
