/*
 * Pager adapter that builds one ImageView per page and loads the URL from each JSON item's
 * ad_image_poster field through ImageLoader. It reports the list size both as the page count and,
 * through LoopPageIndicator, as the real count, so a loop indicator draws one mark per ad. Taps go
 * to a listener that may be set or replaced at any time, because it is read at tap time.
 */
package com.prirotia.view.autoscroll;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gikoo5lib.widget.viewpager.LoopPageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirotia.utils.ImageUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * 广告海报的 ViewPager 适配器：每页一张广告图（"ad_image_poster"），点击时把 ViewPager 本身交给点击监听
 */
public class AdPagerAdapter extends PagerAdapter implements LoopPageIndicator {

    private Context mContext;
    private List<JSONObject> mAdList;
    private View.OnClickListener mOnClickListener;

    public AdPagerAdapter(Context context, List<JSONObject> adList) {
        mContext = context;
        mAdList = adList;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public int getRealCount() {
        // A null list counts as zero pages.
        return mAdList == null ? 0 : mAdList.size();
    }

    @Override
    public int getCount() {
        return getRealCount();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The position is reduced modulo the real count. Since getCount equals the list size, this
        // is the position itself.
        ImageLoader.getInstance().displayImage(mAdList.get(position % getRealCount()).optString("ad_image_poster"),
                imageView, ImageUtils.getDefaultOptionsBuilder().build());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    // The listener receives the pager container, not the tapped image, so it has
                    // to read the current item from the pager to know which ad was tapped.
                    mOnClickListener.onClick(container);
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are not reused; each removed ImageView is simply dropped.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so a view and its key match by identity.
        return view == object;
    }
}
