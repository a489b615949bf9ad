/*
 * Fans one interface out to many listeners: the constructor builds a dynamic proxy for the
 * interface whose handler calls the same method on every registered listener, in registration
 * order.
 */
package com.prirotia.listener.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 一个监听接口的多个监听者：getListener() 给出一个实现该接口的代理，调用会转给每个监听者；
 * 没有监听者时为 null
 */
public class GKMonitorProxy {

    /**
     * Copy-on-write, so a listener added or removed during a dispatch does not disturb the loop in
     * progress.
     */
    private final List<Object> mListeners = new CopyOnWriteArrayList<>();
    private final Object mProxy;

    public GKMonitorProxy(Class<?> listenerInterface) {
        mProxy = Proxy.newProxyInstance(listenerInterface.getClassLoader(),
                new Class<?>[]{listenerInterface}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // equals, hashCode and toString on the proxy are answered by this
                        // GKMonitorProxy object, not by a listener.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(GKMonitorProxy.this, args);
                        }
                        Object result = null;
                        for (Object listener : mListeners) {
                            result = method.invoke(listener, args);
                        }
                        // The return value is that of the last listener called; earlier results
                        // are dropped.
                        return result;
                    }
                });
    }

    public void addListener(Object listener) {
        // null, and listeners already present as compared by equals, are ignored.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeAllListeners() {
        mListeners.clear();
    }

    public Object getListener() {
        return mListeners.isEmpty() ? null : mProxy;
    }
}
