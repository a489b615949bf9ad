/*
 * Holds class-wide static fields typed for the Tencent location SDK's manager, listener and
 * request, plus a logging tag, with a static init entry point that takes a Context.
 */
package com.prirotia.utils;

import android.content.Context;

import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

public class LocationHelper {
	
	private static TencentLocationManager mLocationManager;
	private static TencentLocationListener mLocationListener;
	private static TencentLocationRequest mLocationRequest;
	
	private static final String TAG = LocationHelper.class.getSimpleName();
	
	public static void init(Context context){
	}

}
