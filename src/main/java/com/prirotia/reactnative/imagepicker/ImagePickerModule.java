/*
 * Native module that lets JavaScript pick one image from the device gallery. launchImageLibrary
 * starts the picker and keeps the callback; onActivityResult, reached through the registered
 * activity listener, answers it once with a uri or a cancel flag.
 */
package com.prirotia.reactnative.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

/**
 * JS 从本地图库选图：GKReactActivity 把页面结果转到这里，选中图片的 uri 回调给 JS
 */
public class ImagePickerModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * Distinguishes this module's result from other activities' results in onActivityResult.
     */
    public static final int REQUEST_LAUNCH_IMAGE_LIBRARY = 13002;

    /**
     * Holds the one pending callback; a new launch replaces it, and it is cleared after answering.
     */
    private Callback mCallback;

    public ImagePickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Without this registration onActivityResult would not be called on this module.
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "ImagePickerManager";
    }

    @ReactMethod
    public void launchImageLibrary(ReadableMap options, Callback callback) {
        Activity activity = getCurrentActivity();
        // Fails at once with an error entry instead of waiting for a result.
        if (activity == null) {
            WritableMap response = Arguments.createMap();
            response.putString("error", "can't find current Activity");
            callback.invoke(response);
            return;
        }
        mCallback = callback;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_LAUNCH_IMAGE_LIBRARY);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or arriving with no pending callback, are left alone.
        if (requestCode != REQUEST_LAUNCH_IMAGE_LIBRARY || mCallback == null) {
            return;
        }
        WritableMap response = Arguments.createMap();
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            response.putString("uri", data.getData().toString());
        } else {
            // Any result without a uri, including RESULT_OK with no data, is reported as a cancel.
            response.putBoolean("didCancel", true);
        }
        mCallback.invoke(response);
        mCallback = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
