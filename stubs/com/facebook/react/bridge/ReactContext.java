// Stand-in for React Native's ReactContext: reaches the instance's native modules, gives JS modules
// whose calls are recorded (ReactInstanceManager.record), and passes host activity events to listeners.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.ReactInstanceManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {

    private final CopyOnWriteArrayList<LifecycleEventListener> mLifecycleListeners =
            new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ActivityEventListener> mActivityListeners =
            new CopyOnWriteArrayList<>();
    private ReactInstanceManager mInstance;
    private Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithInstance(ReactInstanceManager instance) {
        mInstance = instance;
    }

    public boolean hasActiveCatalystInstance() {
        return mInstance != null;
    }

    /** A JS module whose every call is recorded as sent to JS. */
    public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(),
                new Class<?>[]{jsInterface}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.getName().equals("equals") ? proxy == args[0]
                                    : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy)
                                    : jsInterface.getSimpleName();
                        }
                        ReactInstanceManager.record(jsInterface.getSimpleName() + "." + method.getName(), args);
                        return null;
                    }
                }));
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        if (mInstance != null) {
            for (NativeModule module : mInstance.getNativeModules()) {
                if (moduleInterface.isInstance(module)) {
                    return moduleInterface.cast(module);
                }
            }
        }
        return null;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public boolean hasCurrentActivity() {
        return mCurrentActivity != null;
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        mLifecycleListeners.add(listener);
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        mLifecycleListeners.remove(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityListeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        mActivityListeners.remove(listener);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        for (LifecycleEventListener listener : mLifecycleListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : mLifecycleListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
        for (LifecycleEventListener listener : mLifecycleListeners) {
            listener.onHostDestroy();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (ActivityEventListener listener : mActivityListeners) {
            listener.onNewIntent(intent);
        }
    }
}
