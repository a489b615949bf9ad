/*
 * Shows one zoomable image loaded from a URL, as a single page of the image gallery. The URL
 * travels in the fragment arguments and is read back in onCreate; the view is a bare ImageView
 * that a PhotoViewAttacher wraps for pinch zoom. The bitmap arrives asynchronously from
 * GKImageLoader, and each time the image or the screen configuration changes, the attacher is told
 * to update so zoom bounds match the new content.
 */
package com.prirotia.ui.image;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prirotia.utils.GKImageLoader;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GKImageViewerFragment extends Fragment {
    private static final String KEY_IMAGE_URL = "image_url";

    private ImageView mImageView;
    private String mImageUrl;
    private PhotoViewAttacher mAttacher;

    /**
     * The URL is stored in the arguments rather than a field so the fragment manager can rebuild
     * the fragment with the same image after recreation.
     */
    public static GKImageViewerFragment newInstance(String url) {
        GKImageViewerFragment fragment = new GKImageViewerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_IMAGE_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mImageUrl = args.getString(KEY_IMAGE_URL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A plain ImageView is built in code, with no layout file; PhotoViewAttacher supplies
        // zooming.
        mImageView = new ImageView(getContext());
        return mImageView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The attacher must exist before the load starts, because the result callback calls update
        // on it.
        mAttacher = new PhotoViewAttacher(mImageView);
        GKImageLoader.load(mImageUrl, new GKImageLoader.OnImageLoadListener() {
            @Override
            public void onResult(Bitmap bitmap) {
                // Skips the result when loading produced no bitmap or the view is gone.
                if (mImageView != null && bitmap != null) {
                    mImageView.setImageBitmap(bitmap);
                    mAttacher.update();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can arrive before onViewCreated has created the attacher, hence
        // the null check.
        if (mAttacher != null) {
            mAttacher.update();
        }
    }
}
