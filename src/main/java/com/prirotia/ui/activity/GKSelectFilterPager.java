/*
 * Lets the user toggle brands for one city in a grid and returns the chosen brand ids as one
 * comma-joined string. The ids chosen earlier arrive in the "selected_id" extra and are kept in
 * mBrandSelected, which the grid click handler toggles and BrandAdapter reads to shade chosen
 * cells. A per-city ACache entry is shown at once when present, then replaced by a fresh
 * GKApi.GET_BRAND_LIST response, which is also written back to the cache. Confirm returns the ids
 * under "selected_item" and closes; clear empties the selection without closing.
 */
package com.prirotia.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.prirotia.entity.SelectItem;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.ImageUtils;
import com.gikoo5lib.listview.CommonAdapter;
import com.gikoo5lib.listview.CommonViewHolder;
import com.gikoo5lib.material.progress.ProgressWheel;
import com.hyphenate.easeui.cache.ACache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GKSelectFilterPager extends BaseActivity implements View.OnClickListener {

	private static final String TAG = GKSelectFilterPager.class.getSimpleName();
	private ProgressWheel mLoadigProgress;
	private View mClearBtn;
	private View mConfirmBtn;
	private GridView mBrandGridView;
	private List<SelectItem> mBrandList;
	private BrandAdapter mBrandAdapter;
	/**
	 * The prefix is joined with the city id, so city "12" caches under "BRAND_SELECT_CACHE_12" and
	 * a missing id under "BRAND_SELECT_CACHE_null".
	 */
	private final String BRAND_SELECT_CACHE = "BRAND_SELECT_CACHE_";
	private String mCacheKey;
	private ACache mACache;
	/**
	 * Ids keep the order they were added in; if the incoming extra repeats an id, both copies are
	 * kept and one tap removes only the first.
	 */
	private List<String> mBrandSelected = new ArrayList<>();
	private String mCityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gk_city_select_filter_pager);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		mCityId = getIntent().getStringExtra("city_id");
		String brands = getIntent().getStringExtra("selected_id");
		mCacheKey = BRAND_SELECT_CACHE + mCityId;
		if (!TextUtils.isEmpty(brands)) {
			// For example, "3,7" gives the ids "3" and "7".
			String[] ids = brands.split(",");
			for (String id : ids) {
				mBrandSelected.add(id);
			}
		}
		// The cache has to exist before initDatas reads from it.
		mACache = ACache.get(this);
		initViews();
		initDatas();
	}

	private void initViews() {
		mLoadigProgress = (ProgressWheel) findViewById(R.id.loading_progress);
		mClearBtn = findViewById(R.id.clear_btn);
		mConfirmBtn = findViewById(R.id.confirm_btn);
		mClearBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);

		mBrandGridView = (GridView) findViewById(R.id.brand_gridview);
		mBrandList = new ArrayList<>();
		mBrandAdapter = new BrandAdapter(this, mBrandList, R.layout.gk_brand_filter_item);
		mBrandGridView.setAdapter(mBrandAdapter);
		mBrandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String brandId = ((SelectItem) mBrandAdapter.getItem(position)).getId();
				// Items with an empty id cannot be selected.
				if (!TextUtils.isEmpty(brandId)) {
					if (mBrandSelected.contains(brandId)) {
						mBrandSelected.remove(brandId);
					} else {
						mBrandSelected.add(brandId);
					}
					mBrandAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void initDatas() {
		JSONObject obj = mACache.getAsJSONObject(mCacheKey);
		// The spinner is shown only when there is no cached list; with a cache the old brands stay
		// visible while the request runs.
		if (obj == null) {
			mLoadigProgress.setVisibility(View.VISIBLE);
		} else {
			refreshData(obj);
		}

		// GET_BRAND_LIST is a format string that the city id is placed into.
		String url = String.format(GKApi.GET_BRAND_LIST, mCityId);
		GKHttpApi.getInstance().get(this, url, TAG, new OnJsonHttpCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				mLoadigProgress.setVisibility(View.GONE);
				Log.i("GET_BRAND_LIST", response + "");
				refreshData(response);
				// The whole response object is cached, so the next visit can pass it straight to
				// refreshData.
				mACache.put(mCacheKey, response);
			}

			@Override
			public void onFailure(VolleyError errorMsg, boolean isTokenExpired) {
				// On failure the grid keeps whatever the cache showed, or stays empty.
				mLoadigProgress.setVisibility(View.GONE);
				Log.e("GET_BRAND_LIST", errorMsg + "");
			}
		});
	}

	private void refreshData(JSONObject response) {
		if (response != null) {
			JSONArray results = response.optJSONArray("results");
			// The list is cleared before parsing, so a response with no "results" array empties
			// the grid, while a null response leaves it unchanged.
			mBrandList.clear();
			if (results != null && results.length() > 0) {
				for (int i = 0; i < results.length(); i++) {
					JSONObject res = results.optJSONObject(i);
					mBrandList.add(new SelectItem(res.optString("id"), res.optString("name"), res.optString("logo")));
				}
			}
			mBrandAdapter.notifyDataSetChanged();
		}
	}

	private class BrandAdapter extends CommonAdapter<SelectItem> {
		DisplayImageOptions displayImageOptions;

		@SuppressWarnings("deprecation")
		public BrandAdapter(Context context, List<SelectItem> list, int layoutId) {
			super(context, list, layoutId);
			displayImageOptions = ImageUtils.getDefaultOptionsBuilder().build();
		}

		@Override
		public void convert(CommonViewHolder holder, final int position, final SelectItem entity) {

			View brandItem = (View) holder.getView(R.id.brand_item);
			// Shading is worked out from mBrandSelected on every bind, which is why each change to
			// the selection is followed by notifyDataSetChanged.
			if (mBrandSelected.contains(entity.getId())) {
				brandItem.setBackgroundColor(Color.parseColor("#F2F2F2"));
			} else {
				brandItem.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}
			holder.setText(R.id.brand_name, entity.getLabel());
			ImageView breanLogo = (ImageView) holder.getView(R.id.brand_logo);
			ImageLoader.getInstance().displayImage(entity.getCover(), breanLogo, displayImageOptions);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mConfirmBtn) {
			// The launching intent is reused, so its original extras such as "city_id" and
			// "selected_id" go back with the result.
			Intent intent = getIntent();
			intent.putExtra("selected_item", GKUtils.convertList2String(mBrandSelected, ","));
			setResult(Activity.RESULT_OK, intent);
			finish();
			// Called after finish, this sets no enter animation and slides this page out to the
			// bottom.
			overridePendingTransition(0, R.anim.translate_bottom_out);
		} else if (v == mClearBtn) {
			mBrandSelected.clear();
			mBrandAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the requests tagged TAG keeps their callbacks from touching this page's views
		// after it is destroyed.
		GKHttpApi.getInstance().cancelAll(TAG);
		super.onDestroy();
	}
	
}
