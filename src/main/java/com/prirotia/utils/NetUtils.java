/*
 * Treats a Volley error as a connectivity problem when it is a NetworkError, or a subclass such as
 * NoConnectionError, or a TimeoutError.
 */
package com.prirotia.utils;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * 网络相关判断
 */
public class NetUtils {

    /** 没连上网或超时（而不是服务器回答了错误） */
    public static boolean isNetError(VolleyError error) {
        return error instanceof NetworkError || error instanceof TimeoutError;
    }
}
