/*
 * Tells the caller whether IMHelper.loginIMServer's login succeeded or failed.
 */
package com.prirotia.im.utils;

public interface OnIMLoginStatusListener {
    void onLoginSuccess();
    void onLoginFailed();
}
