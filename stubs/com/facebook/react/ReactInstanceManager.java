// Stand-in for React Native's ReactInstanceManager. No JS runtime runs here: creating the context
// creates the registered packages' native modules and view managers (as the host would), so code can
// reach a module by name and call its @ReactMethod methods as JS would (callNativeMethod). What native
// code sends to JS (device and view events, callbacks invoked, apps started) is
// recorded (getRecord) and printed.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {

    /**
     * Nothing in React Native's ReactInstanceManager matches these members: record, getRecord,
     * clearRecord, getNativeModule(String), getViewManager, createView and callNativeMethod.
     */
    private static final List<String> RECORD = new ArrayList<>();

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final String mJSMainModuleName;
    private final boolean mUseDeveloperSupport;
    private final Map<String, NativeModule> mModules = new LinkedHashMap<>();
    private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();
    private ReactApplicationContext mContext;
    private Activity mActivity;
    private DefaultHardwareBackBtnHandler mBackHandler;

    /**
     * React Native builds this class through ReactInstanceManager.builder(), not through a public
     * constructor.
     */
    public ReactInstanceManager(Application application, List<ReactPackage> packages,
                                String jsMainModuleName, boolean useDeveloperSupport) {
        mApplication = application;
        mPackages = packages;
        mJSMainModuleName = jsMainModuleName;
        mUseDeveloperSupport = useDeveloperSupport;
    }

    /** Records one call sent to JS, "name(arg, ...)", and prints it. */
    public static void record(String name, Object... args) {
        String values = Arrays.deepToString(args == null ? new Object[0] : args);
        String entry = name + "(" + values.substring(1, values.length() - 1) + ")";
        synchronized (RECORD) {
            RECORD.add(entry);
        }
        System.out.println("RN -> JS: " + entry);
    }

    /** What has been sent to JS so far, oldest first. */
    public static List<String> getRecord() {
        synchronized (RECORD) {
            return new ArrayList<>(RECORD);
        }
    }

    public static void clearRecord() {
        synchronized (RECORD) {
            RECORD.clear();
        }
    }

    /** Builds the context and every package's modules and view managers, once (synchronously here). */
    public void createReactContextInBackground() {
        if (mContext != null) {
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        for (ReactPackage reactPackage : mPackages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                mModules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                mViewManagers.put(manager.getName(), manager);
            }
        }
        mContext = context;
        System.out.println("RN: " + mJSMainModuleName + " context with modules " + mModules.keySet()
                + " and views " + mViewManagers.keySet() + (mUseDeveloperSupport ? " (dev)" : ""));
        if (mActivity != null) {
            mContext.onHostResume(mActivity);
        }
    }

    public NativeModule getNativeModule(String name) {
        createReactContextInBackground();
        return mModules.get(name);
    }

    public ViewManager getViewManager(String name) {
        createReactContextInBackground();
        return mViewManagers.get(name);
    }

    /** Makes the view of a registered view manager as a JS render would, in the given (activity) context. */
    public View createView(String viewManager, Context context) {
        return getViewManager(viewManager).createView(new ThemedReactContext(mContext, context));
    }

    /**
     * Calls the @ReactMethod `method` of module `module` as JS would. Callback parameters get
     * recording ones (wrapping a Callback passed in); a Map or List argument becomes a ReadableMap or
     * ReadableArray.
     */
    public Object callNativeMethod(String module, String method, Object... args) throws Exception {
        NativeModule target = getNativeModule(module);
        if (target == null) {
            throw new IllegalArgumentException("no native module " + module);
        }
        String label = module + "." + method;
        for (Method m : target.getClass().getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (!m.getName().equals(method) || !m.isAnnotationPresent(ReactMethod.class)
                    || types.length != args.length) {
                continue;
            }
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = toJavaArgument(types[i], args[i], label);
            }
            return m.invoke(target, values);
        }
        throw new NoSuchMethodException(label + " with " + args.length + " arguments");
    }

    private static Object toJavaArgument(Class<?> type, Object arg, final String label) {
        if (type == Callback.class) {
            final Callback given = (Callback) arg;
            // The wrapper records and forwards every invoke, however many times it is called.
            // React Native's callbacks throw on a second invocation from native code.
            return new Callback() {
                @Override
                public void invoke(Object... values) {
                    record("callback " + label, values);
                    if (given != null) {
                        given.invoke(values);
                    }
                }
            };
        }
        return type == ReadableMap.class || type == ReadableArray.class ? JavaOnlyMap.readable(arg) : arg;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler backHandler) {
        mActivity = activity;
        mBackHandler = backHandler;
        if (mContext != null) {
            mContext.onHostResume(activity);
        }
    }

    /** Nothing here waits for the host's pause. */
    public void onHostPause() {
    }

    public void onHostDestroy() {
        mActivity = null;
        mBackHandler = null;
        if (mContext != null) {
            mContext.onHostDestroy();
        }
    }

    /** With a context the back key goes to JS (recorded); without one the default back runs. */
    public void onBackPressed() {
        if (mContext == null) {
            if (mBackHandler != null) {
                mBackHandler.invokeDefaultOnBackPressed();
            }
            return;
        }
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("hardwareBackPress", null);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mContext != null) {
            mContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * This only passes the intent to the context's listeners. React Native's manager also emits
     * the data URI of an ACTION_VIEW intent to JS through DeviceEventManagerModule.
     */
    public void onNewIntent(Intent intent) {
        if (mContext != null) {
            mContext.onNewIntent(mActivity, intent);
        }
    }

    public void destroy() {
        onHostDestroy();
        mContext = null;
        mModules.clear();
        mViewManagers.clear();
    }
}
