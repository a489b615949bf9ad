/*
 * Lists brands from the "brand_list" JSON extra in a grid backed by MapBrandAdapter3, and opens
 * GKStoreDetailPager2 for the tapped entry. The parsed objects live in mStoreList, which the
 * adapter shares, so a tapped position is looked up in that list to read its "store_id". Back
 * closes the page with no transition.
 */
package com.prirotia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.prirotia.R;
import com.prirotia.adapter.MapBrandAdapter3;
import com.prirotia.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GKMapBrandPager3 extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView mGridView;

    private List<JSONObject> mStoreList = new ArrayList<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_layout_brand_table);
        init();
    }

    private void init() {
        mGridView = (GridView) findViewById(R.id.grid_view);
        mGridView.setOnItemClickListener(this);
        String storeStr = getIntent().getStringExtra("brand_list");
        try {
            // A JSONException from a malformed extra is caught and printed, leaving the grid with
            // no adapter; an empty array also leaves it empty.
            JSONArray storeArr = new JSONArray(storeStr);
            if (storeArr != null && storeArr.length() > 0) {
                for (int i = 0; i < storeArr.length(); i++) {
                    mStoreList.add(storeArr.optJSONObject(i));
                }
                mGridView.setAdapter(new MapBrandAdapter3(this, mStoreList,
                        R.layout.gk_layout_brand_item));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Reads "store_id", not "id", so each object in the extra must carry that key; a missing
        // key yields "" and the query "store=".
        String storeId = mStoreList.get(position).optString("store_id");

        Intent intent = new Intent(this, GKStoreDetailPager2.class);
        // For example, store_id "7" gives the extra value "store=7".
        intent.putExtra("job_query", "store=" + storeId);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Zero enter and exit animations close the page without a transition.
        overridePendingTransition(0, 0);
    }

}
