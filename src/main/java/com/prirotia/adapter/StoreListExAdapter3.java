/*
 * Drives a RecyclerView list whose position 0 is a header and whose remaining positions map to
 * mDataList shifted back by one. The layout resource id itself serves as the view type, so
 * getItemViewType picks each row's layout.
 */
package com.prirotia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirotia.R;

import java.util.List;

import org.json.JSONObject;

public class StoreListExAdapter3 extends BaseRecyclerAdapter<JSONObject> {
	public static final int MODE_SINGLE=1;
	public static final int MODE_GROUP=2;
	private int mMode=MODE_GROUP;
	private List<JSONObject> mAdList;
	
	public StoreListExAdapter3(Context context, List<JSONObject> data) {
		super(context, data);
	}
		

	@Override
	public int getItemCount() {
		// The extra row is the header at position 0.
		return super.getItemCount()+1;
	}
	
	@Override
	protected View createView(LayoutInflater layoutInflater, ViewGroup parent,
			int viewType) {
		return null;
	}

	@Override
	protected void bind(ViewHolderHelper helper, JSONObject item, int position) {
		
	}
	
	@Override
	public int getItemViewType(int position) {
		int resLayoutId=R.layout.gk_store_list_item_group;
		if(0==position){
			resLayoutId=R.layout.layout_stub_header2;
		}else if(MODE_GROUP==mMode){
			// Reads one slot back because of the header; an item flagged is_parent gets the group
			// layout, any other the child layout.
			JSONObject item=mDataList.get(position-1);
			resLayoutId=item.optBoolean("is_parent", false) ? R.layout.gk_store_list_item_group : R.layout.gk_store_list_item_child;
		}else if(MODE_SINGLE!=mMode){
			resLayoutId = super.getItemViewType(position);
		}
		return resLayoutId;
	}
}
