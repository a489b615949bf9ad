/*
 * Uploads a local file to Qiniu storage and reports start, progress, the resulting URL, an error
 * or a cancel through an UploadCallback. upload checks the file, then takes an upload token from
 * ACache or requests one from the app API, caching it for 15 minutes, before it hands off to
 * doUpload. doUpload builds the object key and passes the file to an UploadManager, which is
 * rebuilt whenever GKApi.HOST changes. init returns the one shared instance. Every upload reads
 * that instance's single cancel flag, and each doUpload clears it.
 */
package com.prirotia.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.hyphenate.easeui.cache.ACache;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;

import org.json.JSONObject;

public class GKQiNiuUploader {
	/**
	 * Built lazily by uploadManager() and replaced when the host changes; read it only through
	 * that method.
	 */
	private UploadManager mUploadManager;
	/**
	 * volatile so that a write from cancellUpload is seen by the isCancelled check the running
	 * upload makes.
	 */
	private volatile boolean mIsCancelled = false;
	/**
	 * Created on the first init call through double-checked locking.
	 */
	private static GKQiNiuUploader instance = null;
	
	 /**
	  * Callbacks come as onStart, then onProgress values up to 100, then normally one of
	  * onCompletion, onError or onCancelled; onError also arrives without onStart when the file
	  * check or the token request fails.
	  */
	 public interface UploadCallback {
		 public void onStart();
		 public void onProgress(int progress);
		 public void onCompletion(String url);
		 public void onError();
		 public void onCancelled();
	}
	/**
	 * Host that the current mUploadManager was built for; it stays null until the first upload, so
	 * the first call always builds a manager.
	 */
	private String mHost;
	private GKQiNiuUploader(){
	}

	/** 上传地址跟着 GKApi.HOST：HOST 改换（setHost）后重建 */
	private UploadManager uploadManager(){
		if (!GKApi.HOST.equals(mHost)){
			mHost = GKApi.HOST;
			mUploadManager = new UploadManager(new Configuration.Builder().useHttps(false).zone(new FixedZone(new String[]{mHost.replaceAll("^https?://|/$", "")})).build());
		}
		return mUploadManager;
	}
	
	public static GKQiNiuUploader init(){
		// The outer check skips the lock once the instance exists; the inner check stops two
		// threads that both saw null from creating two instances.
		if (instance == null){
			synchronized(GKQiNiuUploader.class){
				if (instance == null){
					instance = new GKQiNiuUploader();
				}
			}
		}
		return instance;
	}
	
	
	public void cancellUpload(){
		// Affects only an upload already in progress: doUpload resets the flag to false when it
		// starts, so a cancel made before that point is lost.
		mIsCancelled = true;
	}

	public void upload(final Activity context, String filePath,final UploadCallback callback){
		// A null filePath throws from new File before the null check in the other overload can
		// run.
		upload(context,new File(filePath), callback);
	}
	public void upload(final Activity context, final File file,final UploadCallback callback){
		// Reports onError and returns at once for a missing context or file, without calling
		// onStart.
		if (context == null || file == null || !file.exists()){
			if (callback != null){
				callback.onError();				
			}			
			return;
		}

		Log.v("tbp", "thumail path:" + file.getAbsolutePath());
		String uploadToken = null;
		// The token is read from ACache under qiniu_upload_token; an empty or missing value causes
		// a fresh request.
		final ACache cache = ACache.get(context);
		if (cache != null){
			uploadToken = cache.getAsString("qiniu_upload_token");
		}
		if (TextUtils.isEmpty(uploadToken)){
			OnJsonHttpCallback httpCallback = new OnJsonHttpCallback() {
				
				@Override
				public void onSuccess(JSONObject response) {
					// The token must sit at detail.token; any other shape, or a cache that could
					// not be opened, falls through to onError.
					if (response != null
							&& response.optJSONObject("detail") != null
							&& response.optJSONObject("detail").optString("token", null) != null) {
						String token = response.optJSONObject("detail").optString("token", null);
						if (token == null) {
							token = "";
						}
						if (cache != null && !TextUtils.isEmpty(token)) {
							// Kept for 15 * 60 = 900 seconds, so uploads within the next 15
							// minutes skip the token request.
							cache.put("qiniu_upload_token", token, 15 * 60);
							doUpload(file, token, callback);
							return;
						}
					}
					// error callback
					if (callback != null) {
						callback.onError();
					}
				}
				
				@Override
				public void onFailure(VolleyError error, boolean isTokenExpired) {
					if (callback != null){
						callback.onError();
					}
				}
			};
			GKHttpApi.getInstance().get(context, GKApi.GET_UPLAOD_TOKEN, "upload_image", true, httpCallback);
		}else{
			Log.v("tbp", "----");
			doUpload(file, uploadToken, callback);			
		}
	
	}
	/** 已有上传 token 时直接上传 */
	public void upload(String filePath, String uploadToken, UploadCallback callback){
		// Skips the file and token checks of the other overloads, so the caller must supply a
		// usable token and an existing file.
		doUpload(new File(filePath), uploadToken, callback);
	}
	private void doUpload(File file,String uploadToken,final UploadCallback callback){
		String thumailPath = file.getAbsolutePath();
		// keep the file extension only when the file name has one
		int extIndex = thumailPath.lastIndexOf(".");
		// Comparing against the last separator ignores dots in folder names: /a.b/photo gives no
		// extension and /x/Photo.JPG gives .jpg.
		String keyName = SecureUtils.md5()
				+ (extIndex > thumailPath.lastIndexOf(File.separatorChar)
						? thumailPath.substring(extIndex).toLowerCase() : "");
		// Because the flag is shared, a cancel during overlapping uploads is seen by every one of
		// them.
		mIsCancelled = false;
		try {
			if (callback != null) {
				callback.onStart();
			}
			UpProgressHandler progressHandler = new UpProgressHandler() {
				
				@Override
				public void progress(String key, double percent) {
					// reset out-of-range progress values
					if (percent > 1.0) {
						percent = 0.0;
					}
					if (callback != null) {
						// Turns the 0..1 fraction into a whole percent by truncation, e.g. 0.456
						// becomes 45.
						callback.onProgress((int) (100 * percent));
					}
				}
			};
			UpCancellationSignal cancellationSignal = new UpCancellationSignal() {
				
				@Override
				public boolean isCancelled() {
					return mIsCancelled;
				}
			};
			// Sets no extra params, no MIME type and no CRC check; only the progress and
			// cancellation hooks are given.
			UploadOptions options = new UploadOptions(null, null, false, progressHandler, cancellationSignal);
			UpCompletionHandler completionHandler = new UpCompletionHandler() {

				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
					// A null response reports onError even when the status is Cancelled.
					if (response == null) {
						if (callback != null) {
							callback.onError();
						}
					} else if (info != null && info.statusCode == 200) {
						// The public URL is the fixed bucket host plus the stored key, the same
						// prefix GKImageLoader matches to add its resize query.
						String refUrl = "http://iap-bucket.qiniudn.com/" + key;
						if (callback != null) {
							callback.onCompletion(refUrl);
						}
					} else if (info != null && info.statusCode == ResponseInfo.Cancelled) {
						// user cancelled
						if (callback != null) {
							callback.onCancelled();
						}
					} else {
						// error callback
						if (callback != null) {
							callback.onError();
						}
					}
				}
			};
			uploadManager().put(file, keyName, uploadToken, completionHandler, options);
		} catch (Exception e) {
			if (callback != null) {
				callback.onError();
			}
		}
	}
	
}
