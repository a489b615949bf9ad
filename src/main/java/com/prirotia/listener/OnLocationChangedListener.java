/*
 * Callback with no arguments, fired when the location is switched.
 */
package com.prirotia.listener;

/**
 * 切换地点
 */
public interface OnLocationChangedListener {
    public void onLocationChanged();
}
