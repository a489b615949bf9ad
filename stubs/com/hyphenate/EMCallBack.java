// Stand-in for the Hyphenate 3 IM SDK (com.hyphenate): the result callback of login and sending.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
