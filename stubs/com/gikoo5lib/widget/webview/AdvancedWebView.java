// Stand-in for the maker's widget library com.gikoo5lib (not served): a web view that reports page
// events and downloads to a listener, can load a page bypassing the cache, lets pages pick a file
// through the activity (answered in onActivityResult), and hands downloads to the DownloadManager.
package com.gikoo5lib.widget.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdvancedWebView extends WebView {
    private static final int REQUEST_FILE = 0x1f5;

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String userAgent, String contentDisposition,
                String mimeType, long contentLength);

        void onExternalPageRequest(String url);
    }

    private Activity mActivity;
    private Listener mListener;
    private boolean mGeolocationEnabled;
    private ValueCallback<Uri[]> mFileCallback;

    public AdvancedWebView(Context context) {
        this(context, null);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mListener != null) {
                    mListener.onPageStarted(url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mListener != null) {
                    mListener.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mListener != null) {
                    mListener.onPageError(errorCode, description, failingUrl);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                callback.invoke(origin, mGeolocationEnabled, false);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                    FileChooserParams params) {
                if (mActivity == null) {
                    return false;
                }
                mFileCallback = callback;
                mActivity.startActivityForResult(params.createIntent(), REQUEST_FILE);
                return true;
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimeType, long contentLength) {
                if (mListener != null) {
                    mListener.onDownloadRequested(url, userAgent, contentDisposition, mimeType, contentLength);
                }
            }
        });
    }

    public void setListener(Activity activity, Listener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void setGeolocationEnabled(boolean enabled) {
        getSettings().setGeolocationEnabled(enabled);
        mGeolocationEnabled = enabled;
    }

    public void loadUrl(String url, boolean preventCaching) {
        getSettings().setCacheMode(preventCaching ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        loadUrl(url);
    }

    /** Gives a page's file chooser the file the activity picked. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_FILE && mFileCallback != null) {
            mFileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            mFileCallback = null;
        }
    }

    public void onDestroy() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
    }

    /** Downloads the url to the public downloads folder under fileName; false if that can't start. */
    public static boolean handleDownload(Context context, String url, String fileName) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
