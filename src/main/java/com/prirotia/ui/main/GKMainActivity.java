/*
 * Runs the app's main screen: it swaps between a main fragment and a map fragment, and relays
 * push, IM and location events to the React Native side. On create it reads push and IM extras
 * from the launching intent, starts the hot-city fetch, location updates and IM/push setup, then
 * shows the main fragment and handles any push payload. Each location fix is normalized, saved to
 * preferences, passed to the map listener and posted to JS. A photo path lets the user pick or
 * shoot an image, crop it to 160x160, save it as PNG and upload it, then hands the resulting URL
 * to the current JS callback. mPushJosn is shared state that is filled from intents and then
 * consumed and cleared by doJpushNext.
 */
package com.prirotia.ui.main;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.facebook.react.bridge.Callback;
import com.prirotia.MainApplication;
import com.prirotia.R;
import com.prirotia.hyphenate.GKIMHelper;
import com.prirotia.listener.OnLocationChangedListener;
import com.prirotia.listener.OnPagerChangeListener;
import com.prirotia.listener.OnPagerInfoListener;
import com.prirotia.listener.proxy.GKMonitorProxy;
import com.prirotia.reactnative.GKReactNativeController;
import com.prirotia.reactnative.GKReactNativePackage;
import com.prirotia.reactnative.common.RNCorrespond;
import com.prirotia.reactnative.event.RNEvent;
import com.prirotia.ui.im.GKIMChatPager;
import com.prirotia.ui.im.GKShareActivity;
import com.prirotia.ui.image.GKImageViewer;
import com.prirotia.ui.map.GKMapFragment;
import com.prirotia.ui.webview.GKLotteryPager;
import com.prirotia.utils.GKQiNiuUploader;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.cache.ACache;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.hyphenate.easeui.utils.GKPreferences;
import com.hyphenate.easeui.utils.GKUtils;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself on PROXY as the pager-change listener, and receives the location updates
 * requested in initLocation.
 */
public class GKMainActivity extends GKReactActivity implements TencentLocationListener, OnPagerChangeListener {

    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000. It is passed as the location request
     * interval.
     */
    private static final int LOCATION_INTERVAL = 10 * 60 * 1000;

    /**
     * Request codes routed in onActivityResult. Capture and choose results both lead into the crop
     * step, and the crop result leads to save and upload.
     */
    public static final int REQUEST_CAMORO_PICTURE = 18;
    public static final int REQUEST_CHOOSE_PICTURE = 19;
    public static final int REQUEST_CROP_PICTURE = 20;

    /**
     * Starts true so the first good fix is posted to JS. Only the delayed runnable clears it, and
     * only after an event object existed to send to, so every fix is posted until one send
     * succeeds.
     */
    private boolean notifyJSLocation = true;

    private GKMainFragment mMainFragment;
    private GKMapFragment mMapFragment;
    /**
     * Fragments already added to the container, so showPager can hide all but the target. Each of
     * the two fragments created in onCreate is appended once, on its first show.
     */
    private List<Fragment> mFragments = new ArrayList<>(2);

    private TencentLocationManager mLocationManager;
    /**
     * The visible fragment, compared by reference in showPager, onBackPress and loadCurrentPager.
     * It is null until the first showPager call.
     */
    private Fragment mCurrentFragment;
    /**
     * The camera output file URI, set in choosePictureFromCamera before the capture starts and
     * read when the capture result arrives.
     */
    private Uri mPhotoUri;
    /**
     * The push payload parsed from the launching or new intent. doJpushNext consumes it and sets
     * it back to null.
     */
    private JSONObject mPushJosn;

    /**
     * Shared static proxy for OnPagerChangeListener. This activity adds itself in onCreate, and
     * every listener is removed in onDestroy.
     */
    public static final GKMonitorProxy PROXY = new GKMonitorProxy(OnPagerChangeListener.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The push extra is a JSON string. Malformed JSON is only logged and leaves mPushJosn as
        // it was, which is null on a fresh create.
        String jpush_string = getIntent().getStringExtra("push_params_content");
        if (!TextUtils.isEmpty(jpush_string)) {
            try {
                mPushJosn = new JSONObject(jpush_string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // When flagged, the conversation extras are bundled into one JSON string under
        // "im_params_pending". A missing extra is null, and JSONObject.put with a null value
        // leaves that key out.
        boolean savePendingIMParams=getIntent().getBooleanExtra("save_pending_im_params",false);
        if(savePendingIMParams){
            String userId=getIntent().getStringExtra("userId");
            String messageTagId=getIntent().getStringExtra("extend_attr_message_tag");
            String fromAvatar=getIntent().getStringExtra("extend_attr_from_avatar");
            String fromDisplayname=getIntent().getStringExtra("extend_attr_from_displayname");
            String toAvatar=getIntent().getStringExtra("extend_attr_to_avatar");
            String toDisplayname=getIntent().getStringExtra("extend_attr_to_displayname");

            JSONObject jsonObj=new JSONObject();
            try {
                jsonObj.put("userId",userId);
                jsonObj.put("extend_attr_to_avatar",toAvatar);
                jsonObj.put("extend_attr_to_displayname",toDisplayname);

                jsonObj.put("extend_attr_from_avatar",fromAvatar);
                jsonObj.put("extend_attr_from_displayname",fromDisplayname);
                jsonObj.put("extend_attr_message_tag",messageTagId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GKPreferences.putString("im_params_pending",jsonObj.toString());
        }


        // The hot-city request is fired before the layout is set. Its result goes only to the
        // cache, so nothing here waits for it.
        loadHotCity();

        setContentView(R.layout.gk_activity_main);

        // Both fragments must exist before showMainPager, since showPager adds the fragment and
        // compares against these references.
        mMainFragment = new GKMainFragment();
        mMapFragment = new GKMapFragment();


        // This must run in onCreate: onResume and onPause call mLocationManager without a null
        // check, and initLocation is what assigns it.
        init();

        PROXY.addListener(this);

        // mCurrentFragment is still null here, so this call adds the main fragment to the
        // container and shows it.
        showMainPager();


        // Passing true takes the launch path: the payload is stored under "jpush_params_pending"
        // instead of being sent as a JS event, and a "user" push also logs out.
        doJpushNext(true);


        // Opening the chat screen comes after the main pager is shown, so the chat opens on top of
        // it.
        boolean isFromIM=getIntent().getBooleanExtra("isFromIM",false);
        if(isFromIM){
            doStepToIM(getIntent());
        }
    }

    /**
     * Copies the conversation extras onto a single-chat intent for GKIMChatPager, marked as coming
     * from a notification. Absent extras are copied as null.
     */
    private void doStepToIM(Intent intent){
        Intent it=new Intent(this, GKIMChatPager.class);
        it.putExtra("is_from_notifocation",true);

        it.putExtra("userId",intent.getStringExtra("userId"));
        it.putExtra("chatType",EaseConstant.CHATTYPE_SINGLE);
        it.putExtra("extend_attr_message_tag",intent.getStringExtra("extend_attr_message_tag"));

        it.putExtra("extend_attr_to_avatar",intent.getStringExtra("extend_attr_to_avatar"));
        it.putExtra("extend_attr_to_displayname",intent.getStringExtra("extend_attr_to_displayname"));

        it.putExtra("extend_attr_from_avatar",intent.getStringExtra("extend_attr_from_avatar"));
        it.putExtra("extend_attr_from_displayname",intent.getStringExtra("extend_attr_from_displayname"));
        startActivity(it);
    }

    /**
     * Registers for location updates, then runs the three GKIMHelper setup calls in order: version
     * check, push, then IM.
     */
    private void init() {
        initLocation();
        GKIMHelper.getInstance().checkVersionUpdate(this);
        GKIMHelper.getInstance().initJPush(this);
        GKIMHelper.getInstance().initEaseIM(this);
    }

    @Override
    public void onBackPress() {
        // Posted to the UI thread because it changes fragments. Only when the map is showing and
        // its own onBackPress returns true does the main pager come back; otherwise the call does
        // nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrentFragment == mMapFragment && mMapFragment.onBackPress()) {
                    showMainPager();
                }
            }
        });
    }

    @Override
    public void loadCurrentPager(OnPagerInfoListener listener) {
        if (listener != null) {
            String pager = "main";
            if (mCurrentFragment == mMapFragment) {
                pager = "map";
            }
            listener.onPager(pager);
        }
    }

    @Override
    public void showMainPager() {
        showPager(mMainFragment, R.animator.gk_pager_in, R.animator.gk_pager_out);
    }

    @Override
    public void showMapPager(String cityCode, String userIcon) {

        // An empty city code keeps whatever target city the map already had.
        if (!TextUtils.isEmpty(cityCode)) {
            mMapFragment.setTargetCity(cityCode);
        }
        showPager(mMapFragment, R.animator.gk_pager_in, R.animator.gk_pager_out);
        // The icon is stored under "icon" before updateUserIcon is called, so the map is told to
        // refresh only after the preference is written.
        if (!TextUtils.isEmpty(userIcon)) {
            GKPreferences.putString("icon", userIcon);
            mMapFragment.updateUserIcon();
        }
    }

    /**
     * Synchronized, and it does nothing when the target is already current. Example, switching
     * from main to map: mFragments is [main]; map is not yet added, so it is appended and added,
     * giving [main, map]; then main is hidden and map shown, all in one transaction.
     * commitAllowingStateLoss lets the commit go through even after the activity state has been
     * saved.
     */
    private synchronized void showPager(Fragment fragment, int animIn, int animOut) {
        if (mCurrentFragment != fragment) {
            mCurrentFragment = fragment;
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(animIn, animOut);
            // The isAdded check keeps each fragment from being added to the container twice.
            if (!fragment.isAdded()) {
                mFragments.add(fragment);
                transaction.add(R.id.content_frame, fragment);
            }
            for (int i = 0; i < mFragments.size(); i++) {
                if (fragment == mFragments.get(i)) {
                    transaction.show(fragment);
                } else {
                    transaction.hide(mFragments.get(i));
                }
            }
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Parsed the same way as in onCreate, but here doJpushNext(false) sends the payload to JS
        // instead of storing it.
        String jpush_string = intent.getStringExtra("push_params_content");
        if (!TextUtils.isEmpty(jpush_string)) {
            try {
                mPushJosn = new JSONObject(jpush_string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        doJpushNext(false);

        boolean isFromIM=intent.getBooleanExtra("isFromIM",false);
        if(isFromIM){
            doStepToIM(intent);
        }
    }

    /**
     * A "user" push finishes the other screens held in the static mCotext fields and logs out of
     * IM. On the launch path the payload is also stored. On the new-intent path the main pager is
     * shown and event 3 is sent, or, for any other type, event 2 is sent carrying the payload
     * JSON.
     */
    private void doJpushNext(boolean inBackground) {
        if (mPushJosn != null) {
            String type = mPushJosn.optString("type");
            if (inBackground) {
                GKPreferences.putString("jpush_params_pending", mPushJosn.toString());

                if ("user".equals(type)) {
                    // Each screen reference is checked for null because it is set only while that
                    // screen exists.
                    if (GKIMChatPager.mCotext != null) GKIMChatPager.mCotext.finish();
                    if (GKShareActivity.mCotext != null) GKShareActivity.mCotext.finish();
                    if (GKImageViewer.mCotext != null) GKImageViewer.mCotext.finish();
                    if (GKLotteryPager.mCotext != null) GKLotteryPager.mCotext.finish();
                    GKIMHelper.getInstance().logout(this);
                }

            } else {
                if ("user".equals(type)) {
                    if (GKIMChatPager.mCotext != null) GKIMChatPager.mCotext.finish();
                    if (GKShareActivity.mCotext != null) GKShareActivity.mCotext.finish();
                    if (GKImageViewer.mCotext != null) GKImageViewer.mCotext.finish();
                    if (GKLotteryPager.mCotext != null) GKLotteryPager.mCotext.finish();
                    showMainPager();
                    GKIMHelper.getInstance().logout(this);

                    GKReactNativePackage gkPackage = GKReactNativeController.getController().getGKReactNativePackage();
                    RNEvent rnEvent = gkPackage.getRNEvent();
                    // The event object can be null here, as in onResume.
                    if (rnEvent != null) {
                        rnEvent.sendCommonEvent(3, "");
                    }
                } else {
                    // A null event object in this branch throws inside the try, and the exception
                    // is only logged.
                    try {
                        GKReactNativePackage gkPackage = GKReactNativeController.getController().getGKReactNativePackage();
                        if (mPushJosn != null) {
                            gkPackage.getRNEvent().sendCommonEvent(2, mPushJosn.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Cleared so that a later intent without push extras does not replay this payload.
            mPushJosn = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 替换钱包
        RNEvent rnEvent = GKReactNativeController.getController().getGKReactNativePackage().getRNEvent();
        // The refresh event is skipped while the JS event object is not yet available.
        if(rnEvent!=null){
            rnEvent.sendRefreshChangePurseEvent();
        }
        JPushInterface.onResume(this);
        // Location updates are resumed here and paused in onPause, matching the JPush resume and
        // pause calls.
        mLocationManager.resumeLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        mLocationManager.pauseLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed and location updates unregistered before super.onDestroy. The
        // manager is nulled so this cleanup runs only once.
        PROXY.removeAllListeners();
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
            mLocationManager = null;
        }

        // Cancels the pending HTTP requests tagged "GET_CITY_LIST".
        GKHttpApi.getInstance().cancelAll("GET_CITY_LIST");
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String s) {
        try {
            // Only ERROR_OK fixes are used. Any exception in the handling, such as a null city
            // name or a short code, is caught below and logged.
            if (error == TencentLocation.ERROR_OK) {
                Double lat = location.getLatitude();
                Double lon = location.getLongitude();
                String cityCode = location.getCityCode();
                // Codes starting with these four prefixes keep two digits plus "0000"; all others
                // keep four digits plus "00". Example: "310115" becomes "310000" and "440305"
                // becomes "440300". A code shorter than four characters throws and falls to the
                // catch.
                if (cityCode.startsWith("11") || cityCode.startsWith("31") || cityCode.startsWith("50") || cityCode.startsWith("12")) {
                    cityCode = cityCode.substring(0, 2) + "0000";
                } else {
                    cityCode = cityCode.substring(0, 4) + "00";
                }
                String cityName = location.getCity();
                // The name is cut at the first "市": "深圳市" becomes "深圳". A name without it stays
                // unchanged.
                int shiIndex = cityName.indexOf("市");
                if (shiIndex != -1) {
                    cityName = cityName.substring(0, shiIndex);
                }
                // Called before the preferences are overwritten, so reportLocation compares the
                // new fix with the previous one.
                reportLocation(lon, lat);

                // commit writes synchronously, so the map listener notified next reads the new
                // values.
                GKPreferences.getEditor()
                        .putString("location_current_name", cityName)
                        .putString("location_current_tencent_id", cityCode)
                        .putFloat("location_current_latitude", lat.floatValue())
                        .putFloat("location_current_longitude", lon.floatValue())
                        .putString("location_current_address", location.getStreet())
                        .commit();

                // The map side is reached through its own proxy; a null listener means no map
                // listener is registered.
                OnLocationChangedListener listener = (OnLocationChangedListener) GKMapFragment.PROXY.getListener();
                if (listener != null) {
                    listener.onLocationChanged();
                }

                // Only the runnable clears the flag, so fixes that arrive before a successful send
                // each schedule another post.
                if (notifyJSLocation) {
                    notifyJSLocation = true;
                    final JSONObject params = new JSONObject();
                    try {
                        params.put("id", cityCode);
                        params.put("name", cityName);
                        params.put("latitude", lat);
                        params.put("longitude", lon);
                        params.put("address", location.getAddress());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Notify the JS side of the location after a short delay.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RNEvent rnEvent = GKReactNativeController.getController().getGKReactNativePackage().getRNEvent();
                            if (rnEvent != null) {
                                rnEvent.sendLocationStatusEvent(params.toString());
                                notifyJSLocation = false;
                            }
                        }
                    }, 1500);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    }

    /**
     * Requests GKApi.APP_INIT with the tag "APP_INIT" and caches the "detail"."active_city" array
     * under "gk_hot_city_cache". A missing "detail" object throws, and that is caught and logged.
     * A failure is only logged.
     */
    private void loadHotCity() {
        //获取热门城市并且缓存
        GKHttpApi.getInstance().get(this, GKApi.APP_INIT, "APP_INIT", new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    try {
                        JSONArray detail = response.optJSONObject("detail").optJSONArray("active_city");
                        ACache.get(MainApplication.getInstance()).put("gk_hot_city_cache", detail);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
                error.printStackTrace();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMORO_PICTURE) {//takepic
                if (mPhotoUri != null) {
                    // Below API 24 the camera file URI goes straight to the cropper. From 24 on it
                    // is first turned into a MediaStore content URI, which can be null if lookup
                    // and insert both fail.
                    if (Build.VERSION.SDK_INT < 24) {
                        startPictureCrop(mPhotoUri);
                    } else {
                        startPictureCrop(getImageContentUri(this, mPhotoUri));
                    }
                } else {
                    showExceptionDialog(0);
                }
            } else if (requestCode == REQUEST_CHOOSE_PICTURE) {//本地图库选择
                if (data != null) {
                    if (Build.VERSION.SDK_INT < 24) {
                        startPictureCrop(data.getData());
                    } else {
                        startPictureCrop(getImageContentUri(this, data.getData()));
                    }
                }
            } else if (requestCode == REQUEST_CROP_PICTURE) {
                // Below API 24 the crop returns the bitmap in the "data" extra, as asked by
                // return-data. From 24 on the bitmap is decoded from the file behind the result
                // URI.
                Bitmap bmap;
                if (Build.VERSION.SDK_INT < 24) {
                    bmap = data.getParcelableExtra("data");
                } else {
                    bmap = BitmapFactory.decodeFile(getRealFilePath(this, data.getData()));
                }
                if (bmap == null) {
                    showExceptionDialog(0);
                } else {
                    // The cropped bitmap replaces ZHAOPIN/icon.png on external storage. The
                    // quality argument has no effect for PNG, which is lossless.
                    File dir = new File(Environment.getExternalStorageDirectory() + "/ZHAOPIN");
                    if (!dir.exists()) dir.mkdirs();
                    File f = new File(Environment.getExternalStorageDirectory(), "/ZHAOPIN/icon.png");
                    if (f.exists()) {
                        f.delete();
                    }
                    FileOutputStream os = null;
                    try {
                        os = new FileOutputStream(f);
                        bmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Upload only starts if a non-empty file was written. Otherwise dialog type 2,
                    // the storage error, is shown.
                    if (f.exists() && f.length() > 0) uploadPicture(f.getAbsolutePath());
                    else showExceptionDialog(2);
                }
            }
        }
    }

    /**
     * Resolves the file path, then looks up its MediaStore row by the DATA column. If found, it
     * returns the base images URI plus the id; for example, id 42 gives ".../images/media/42". If
     * no row exists but the file does, a new row is inserted and its URI returned. In any other
     * case, or on any exception, it returns null.
     */
    public Uri getImageContentUri(Context context, Uri imageFile) {
        String filePath;
        Uri uri = null;
        Cursor cursor = null;
        File imageF;
        try {
            filePath = getRealFilePath(context, imageFile);
            imageF = new File(filePath);
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Images.Media._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            } else if (imageF.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                uri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                uri = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            uri = null;
        }
        return uri;
    }

    /**
     * A null URI gives null. A URI with no scheme, or a file URI, gives its path. A content URI
     * gives its DATA column, read from the first row. Any other scheme, an empty cursor or an
     * exception gives null.
     */
    public String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;

        try {
            if (scheme == null) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            data = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public void choosePictureFromLocal() {
        GKUtils.dazhi("本地图库选择------------");
        // Opens a picker over external images. The picked URI comes back under
        // REQUEST_CHOOSE_PICTURE.
        Intent chooseIntent = new Intent(Intent.ACTION_PICK, null);
        chooseIntent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(chooseIntent, REQUEST_CHOOSE_PICTURE);
    }

    public void choosePictureFromCamera() {//takepic
        String status = Environment.getExternalStorageState();
        // Any state other than mounted external storage shows dialog type 0 without launching the
        // camera.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            try {
                // 保存路径
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                // The file is named by the current time in yyyyMMddHHmmss form with ".jpg", at the
                // root of external storage, so captures in the same second share a name.
                String SDCard = "/" + format.format(System.currentTimeMillis()) + ".jpg";
                File mImageFileDir = new File(Environment.getExternalStorageDirectory(), SDCard);
                // Stored before the camera launches because the result intent is not read for the
                // photo; onActivityResult uses this field.
                mPhotoUri = Uri.fromFile(mImageFileDir);
                // 使用相机
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                startActivityForResult(intent, REQUEST_CAMORO_PICTURE);
            } catch (Exception e) {
                showExceptionDialog(0);
            }
        } else {
            showExceptionDialog(0);
        }
    }

    /**
     * Requests a square crop: 1:1 aspect and 160x160 output, with the bitmap returned in the
     * result. The result arrives under REQUEST_CROP_PICTURE.
     */
    public void startPictureCrop(Uri imageUri) {
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 160);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUEST_CROP_PICTURE);
    }

    private void uploadPicture(String imagePath) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("正在上传");
        builder.content("请稍候...");
        builder.contentGravity(GravityEnum.CENTER);
        // A determinate progress bar from 0 to 100, shown as a percentage and driven by
        // onProgress.
        builder.progress(false, 100, true);

        final MaterialDialog dialog = builder.build();
        dialog.show();
        GKQiNiuUploader.init().upload(this, imagePath, new GKQiNiuUploader.UploadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int percent) {
                dialog.setProgress(percent);
            }

            @Override
            public void onError() {
                dialog.dismiss();
                showExceptionDialog(1);
            }

            @Override
            public void onCancelled() {
                dialog.dismiss();
            }

            // The URL goes to the current JS callback if one is registered, and is always saved
            // under "icon".
            @Override
            public void onCompletion(String refUrl) {
                dialog.dismiss();
                RNCorrespond correspond = GKReactNativeController.getController().getGKReactNativePackage().getRNCorrespond();
                Callback callback = correspond.getCurrentCallback();
                if (callback != null) {
                    callback.invoke(refUrl);
                }
                GKUtils.dazhi("上传后的地址---->" + refUrl);
                GKPreferences.putString("icon", refUrl);
            }
        });
    }

    /**
     * Codes: 0 image fetch error, 1 upload failure, 2 storage error, 3 wrong file type. Any other
     * value gives null content.
     */
    private void showExceptionDialog(int type) {
        String content = null;
        if (type == 0) {
            content = "图片获取异常";
        } else if (type == 1) {
            content = "图片上传失败";
        } else if (type == 2) {
            content = "图片存储异常";
        } else if (type == 3) {
            content = "请选择图片格式的文件";
        }
        new MaterialDialog.Builder(this).title("提示").content(content).positiveText("确定").show();
    }

    @Override
    public void chooseImageDialog() {
        new MaterialDialog.Builder(this).title("请选择来源")
                .items(R.array.choose_picture)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Position 0 is the local gallery and 1 the camera. Any other position is
                        // ignored.
                        if (position == 0) {
                            choosePictureFromLocal();
                        } else if (position == 1) {
                            choosePictureFromCamera();
                        }
                    }
                }).positiveText("取消").show();
    }

    /**
     * Must run before onResume, which resumes updates on this manager. Requests level 3 fixes
     * every LOCATION_INTERVAL, allows cached fixes, and registers this activity as the listener.
     */
    private void initLocation() {
        mLocationManager = TencentLocationManager.getInstance(this);
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setRequestLevel(3);
        request.setInterval(LOCATION_INTERVAL);
        request.setAllowCache(true);
        mLocationManager.requestLocationUpdates(request, this);
    }

    private void reportLocation(final double lng, final double lat) {
        // With no stored fix, both defaults are 0.
        double lngLast = GKPreferences.getFloat("location_current_longitude", 0);
        double latLast = GKPreferences.getFloat("location_current_latitude", 0);
        // Nothing is sent when either coordinate equals the last stored value; the new fix is
        // narrowed to float, as it is stored, for the comparison.
        if ((float) lng == lngLast || (float) lat == latLast) {
            return;
        }
        // Type 1 and the coordinates are formatted into the APP_REPORT URL under the tag
        // "REPORT_LOCATION". With a null callback, nothing is done with the response.
        int type = 1;
        GKHttpApi.getInstance().get(this, String.format(GKApi.APP_REPORT, type, lng, lat), "REPORT_LOCATION", null);
    }
}
