/*
 * Tells the caller whether IMHelper.startIMChat proceeded to the chat or failed.
 */
package com.prirotia.im.utils;

public interface OnIMLaunchListener {
    void onLaunchSuccess();
    void onLaunchFailed();
}
