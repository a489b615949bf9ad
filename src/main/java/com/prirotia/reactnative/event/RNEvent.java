package com.prirotia.reactnative.event;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native-to-JavaScript event sender. Each send method emits one named device event with an
 * optional map payload.
 */
public class RNEvent extends ReactContextBaseJavaModule {

    private ReactContext mReactContext;

    public RNEvent(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RNEvent";
    }

    protected void sendEvent(ReactContext reactContext,
                             String eventName,
                             @Nullable WritableMap params) {
        // Any failure while emitting is printed and swallowed, so callers never see an exception.
        try {
            reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 打开钱包主页
     */
    public void sendOpenWalletPagerEvent() {
        // The empty map is sent only as a signal; listeners get no fields.
        WritableMap event = Arguments.createMap();
        sendEvent(mReactContext, "receiveOpenWalletPagerEvent", event);
    }

    /**
     * 刷新申请页面
     */
    public void sendRefreshApplyPagerEvent() {
        WritableMap event = Arguments.createMap();
        sendEvent(mReactContext, "receiveRefreshApplyPagerEvent", event);
    }

    /**
     * The chat's store share, sent as GKIMChatPager sends it: common event 1 with the domain,
     * store, position and platform.
     */
    public void sendIMStoreSharePosterEvent(String domain, String storeId, String positionId, int platform) {
        try {
            JSONObject js = new JSONObject();
            js.put("domain", domain);
            js.put("storeId", storeId);
            js.put("positionId", positionId);
            js.put("platform", platform);
            sendCommonEvent(1, js.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendLocationStatusEvent(String jsonParams) {
        WritableMap event = Arguments.createMap();
        // Location status always goes out as type 2 with its JSON passed through as a string.
        event.putInt("type", 2);
        event.putString("params", jsonParams);
        sendEvent(mReactContext, "receiveLocationStatusEvent", event);
    }

    /**
     * Generic channel: the listener tells payloads apart by type and parses params itself.
     */
    public void sendCommonEvent(int type, String jsonParams) {
        WritableMap event = Arguments.createMap();
        event.putInt("type", type);
        event.putString("params", jsonParams);
        sendEvent(mReactContext, "receiveCommonEvent", event);
    }

    public void sendWebViewEvent(int type, String jsonParams) {
        WritableMap event = Arguments.createMap();
        event.putInt("type", type);
        event.putString("params", jsonParams);
        sendEvent(mReactContext, "receiveWebViewEvent", event);
    }

    public void sendRefreshChangePurseEvent() {
        WritableMap event = Arguments.createMap();
        sendEvent(mReactContext, "refreshChangePurseEvent", event);
    }

}
