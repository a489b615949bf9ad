/*
 * Gives GKSimpleSelectPager a fixed sort list: there is no request URL, isLocal returns true, and
 * parse ignores its argument.
 */
package com.prirotia.ui.activity;

import com.prirotia.R;
import com.prirotia.entity.SelectItem;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class GKSelectSortPager extends GKSimpleSelectPager {

	@Override
	protected String getPagerTitle() {
		return getString(R.string.select_sort_title);
	}

	@Override
	protected String getCacheKey() {
		return "SORT_CITY_CACHE";
	}

	@Override
	protected String getRequestUrl() {
		return null;
	}

	@Override
	protected List<SelectItem> parse(JSONArray response) {
		// The options are distance, salary and time, in that order; Arrays.asList gives a
		// fixed-size list, so adding or removing entries throws UnsupportedOperationException.
		List<SelectItem> sortList = Arrays.asList(SelectItem.SORT_DISTANCE,
				SelectItem.SORT_SALARY, SelectItem.SORT_TIME);
		return sortList;
	}
	
	@Override
	protected boolean isLocal() {
		return true;
	}
	
}
