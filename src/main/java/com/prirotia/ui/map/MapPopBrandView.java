/*
 * Builds a fixed-size popup that pages a list of brand JSON objects through a ViewPager, with a
 * dot indicator shown only when there are more than four entries. The size is worked out once in
 * the constructor and then forced in onMeasure, so callers can read getRealWidth and getRealHeight
 * to place the popup before layout. Clicks are handed to the adapter, which exists only after
 * construction.
 */
package com.prirotia.ui.map;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.react.uimanager.PixelUtil;
import com.prirotia.R;
import com.prirotia.view.CirclePageIndicator;

import java.util.List;

import org.json.JSONObject;

public class MapPopBrandView extends RelativeLayout {
    private ViewPager       mViewPager;
    private CirclePageIndicator mPageIndicator;
    private int             mRealWidth;
    private int             mRealHeight;
    private MapPopBrandAdapter mMapPopBrandAdapter;

    /**
     * The list must be non-null because its size is read at once; it is passed as is to the
     * adapter, which owns it from then on.
     */
    public MapPopBrandView(Context context, List<JSONObject> list) {
        super(context);
        inflate(context, R.layout.layout_store_pop, this);
        mViewPager = (ViewPager) this.findViewById(R.id.view_pager);
        mPageIndicator = (CirclePageIndicator) this.findViewById(R.id.view_indicator);
        int size = list.size();
        mPageIndicator.setVisibility(size > 4 ? VISIBLE : GONE);
        // Width grows with up to four items at 60dp each, plus 30dp of padding: two items give
        // 8+120+22 = 150dp, while six items cap at 270dp and the indicator pages through the rest.
        mRealWidth = (int) PixelUtil.toPixelFromDIP(8+ Math.min(size,4)*60+22);
        mRealHeight = (int) PixelUtil.toPixelFromDIP(96);
        mMapPopBrandAdapter = new MapPopBrandAdapter(getContext(), list);
        mViewPager.setAdapter(mMapPopBrandAdapter);
        mPageIndicator.setViewPager(mViewPager);
    }

    public void setOnStoreBrandClick(OnStoreBrandClickListener click){
        mMapPopBrandAdapter.setOnStoreBrandClickListener(click);
    }
    public int getRealHeight() {
        return mRealHeight;
    }
    public int getRealWidth() {
        return mRealWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are EXACTLY, so the parent's offered size is ignored and the popup always
        // measures to the precomputed pixels.
        int widthSpec = MeasureSpec.makeMeasureSpec(mRealWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(mRealHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightSpec);
    }


    public interface OnStoreBrandClickListener{
        void onClick(JSONObject jsonObject);
    }
}
