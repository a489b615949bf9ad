/*
 * Supplies GKSimpleSelectPager with the districts of the city given in the "city_id" extra. They
 * are cached per city, fetched from GKApi.GET_DISTRICT_LIST, and parsed with
 * SelectItem.DEFAULT_RANGE always placed first.
 */
package com.prirotia.ui.activity;

import android.text.TextUtils;

import com.prirotia.R;
import com.prirotia.entity.SelectItem;
import com.hyphenate.easeui.http.GKApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GKSelectRangePager extends GKSimpleSelectPager {
	
	protected static final String TAG = GKSelectRangePager.class.getSimpleName();

	@Override
	protected String getPagerTitle() {
		return getString(R.string.select_range_title);
	}

	@Override
	protected String getCacheKey() {
		// Unlike getRequestUrl, no default city is used here, so a missing extra gives the key
		// "DISTRICT_CITY_CACHE_null".
		String cityId = getIntent().getStringExtra("city_id");
		return "DISTRICT_CITY_CACHE_" + cityId;
	}

	@Override
	protected String getRequestUrl() {
		String cityId = getIntent().getStringExtra("city_id");
		if (TextUtils.isEmpty(cityId)) {
			cityId = SelectItem.DEFAULT_CITY.getId();
		}
		return String.format(GKApi.GET_DISTRICT_LIST, cityId);
	}

	@Override
	protected List<SelectItem> parse(JSONArray response) {
		List<SelectItem> dataList = new ArrayList<>();
		// DEFAULT_RANGE is added even for an empty or null response, so the list always has at
		// least one entry.
		dataList.add(SelectItem.DEFAULT_RANGE);
		if (response != null && response.length() > 0) {
			for (int i = 0; i < response.length(); i++) {
				JSONObject object = response.optJSONObject(i);
				SelectItem item = new SelectItem();
				item.setId(object.optString("id"));
				// District labels come from "fullname", not "name" as in the city list.
				item.setLabel(object.optString("fullname"));
				dataList.add(item);
			}
		}
		return dataList;
	}
	
	@Override
	protected boolean isLocal() {
		return false;
	}
}
