/*
 * Supplies GKSimpleSelectPager with the city list: a title, the fixed cache key "active_city", the
 * remote URL GKApi.GET_CITY_LIST, and a parser that turns each JSON object into a SelectItem with
 * id, name and coordinates. Like the district pager, which also has a request URL, it returns
 * false from isLocal.
 */
package com.prirotia.ui.activity;

import com.prirotia.R;
import com.prirotia.entity.SelectItem;
import com.hyphenate.easeui.http.GKApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GKSelectCityPager extends GKSimpleSelectPager {

	public static final int CITY_REQUEST_CODE = 100;

	@Override
	protected String getPagerTitle() {
		return getString(R.string.select_city_title);
	}

	@Override
	protected String getCacheKey() {
		return "active_city";
	}

	@Override
	protected String getRequestUrl() {
		return GKApi.GET_CITY_LIST;
	}

	@Override
	protected List<SelectItem> parse(JSONArray response) {
		List<SelectItem> dataList = new ArrayList<>();
		if (response != null && response.length() > 0) {
			for (int i = 0; i < response.length(); i++) {
				JSONObject res = response.optJSONObject(i);
				SelectItem item = new SelectItem();
				item.setId(res.optString("id"));
				item.setLabel(res.optString("name"));
				// optDouble yields NaN when a coordinate is missing or not numeric.
				item.setLatitude(res.optDouble("latitude"));
				item.setLongitude(res.optDouble("longitude"));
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
