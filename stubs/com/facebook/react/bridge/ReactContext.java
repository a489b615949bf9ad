// Stand-in for React Native's ReactContext: gives JS modules whose calls are recorded
// (ReactInstanceManager.record), and passes host activity events to listeners.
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

    private final CopyOnWriteArrayList<ActivityEventListener> mActivityListeners =
            new CopyOnWriteArrayList<>();
    private Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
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

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityListeners.add(listener);
    }

    /**
     * The activity is kept by a strong reference and no one is told of the resume. React Native's
     * context holds it weakly and calls its lifecycle listeners on resume and pause, and this stub
     * has no way to register those listeners.
     */
    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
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
