/*
 * Feeds an expandable list from two parallel lists: mGroupList holds one JSON object per group and
 * mChildList the children for the group at the same index. In MODE_GROUP a group is a store with
 * its name and picture grid, and its children are positions with salaries; in MODE_SINGLE each
 * group is one job posting showing store, position and salary, and no children are reported.
 * getGroupView and getChildView reuse recycled views through holders kept in the view tag and
 * rebind the holder from the item at that position on each call. setMode only stores the mode; it
 * does not refresh the list.
 */
package com.prirotia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirotia.R;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.ImageUtils;
import com.gikoo5lib.listview.CommonAdapter;
import com.gikoo5lib.listview.CommonViewHolder;
import com.gikoo5lib.widget.MeasureGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreListExAdapter extends BaseExpandableListAdapter {
	public static final int MODE_SINGLE=1;
	public static final int MODE_GROUP=2;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<JSONObject> mGroupList;
	private List<List<JSONObject>> mChildList;
	
	/**
	 * Defaults to group mode; setMode accepts any int, and any value other than MODE_SINGLE is
	 * treated like MODE_GROUP by the child count and by group binding.
	 */
	private int mMode=MODE_GROUP;
	
	public StoreListExAdapter(Context context, List<JSONObject> groudList,
			List<List<JSONObject>> childList) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mGroupList = groudList;
		mChildList = childList;
	}
	
	public void setMode(int mMode) {
		this.mMode = mMode;
	}
	
	public int getMode() {
		return mMode;
	}
	
	@Override
	public int getGroupCount() {
		// A null group list gives an empty list rather than an exception.
		return mGroupList == null ? 0 : mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children are reported only outside MODE_SINGLE, and only when the child list has a non-null
		// entry at that index. A child list shorter than the group list gives 0 instead of an
		// out-of-range read.
		return MODE_SINGLE!=mMode && groupPosition<mChildList.size() && mChildList.get(groupPosition)!=null ? mChildList.get(groupPosition).size() : 0;
	}

	@Override
	public JSONObject getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public JSONObject getChild(int groupPosition, int childPosition) {
		return mChildList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so an id names a slot in the current lists rather than a
		// particular store or position.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder=null;
		// First use inflates the group layout and keeps its holder in the tag; a recycled view
		// hands back that holder, so the child views are looked up once per inflated layout.
		if(convertView==null){
			convertView=mLayoutInflater.inflate(R.layout.gk_store_list_item_group, parent, false);
			holder=new GroupViewHolder(mContext,convertView);
			convertView.setTag(holder);
		}else{
			holder=(GroupViewHolder)convertView.getTag();
		}
		JSONObject item=getGroup(groupPosition);
		// The mode is passed on every bind because the same recycled holder may render in either
		// mode.
		holder.bind(item, mMode, groupPosition);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder=null;
		// Same holder-in-tag reuse as getGroupView, with the child layout.
		if(convertView==null){
			convertView=mLayoutInflater.inflate(R.layout.gk_store_list_item_child, parent, false);
			holder=new ChildViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ChildViewHolder)convertView.getTag();
		}
		JSONObject item=getChild(groupPosition, childPosition);
		holder.bind(item);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the group row's views, found once per inflated layout, and rebinds them for either
	 * mode.
	 */
	private static class GroupViewHolder{
		private Context context;
		private View rootView;
		private MeasureGridView gridView;
		private ImageView brandLogo;
		private StoreImageAdapter adapter;
		private TextView positionName,salaryType,salaryValue,storeName,updateTime,distance;
		private View salaryLayout,gapLine;
		private DisplayImageOptions imageOptions;
		public GroupViewHolder(Context context,View view){
			this.context=context;
			rootView=view;
			imageOptions=ImageUtils.getDefaultOptionsBuilder(R.drawable.ic_launcher).build();
			gapLine=view.findViewById(R.id.gap_line);
			brandLogo=(ImageView)view.findViewById(R.id.store_brand_logo);
			positionName=(TextView)view.findViewById(R.id.store_position_label);
			salaryLayout=view.findViewById(R.id.salary_layout);
			updateTime=(TextView)view.findViewById(R.id.update_time_label);
			salaryType=(TextView)view.findViewById(R.id.salary_type_label);
			salaryValue=(TextView)view.findViewById(R.id.salary_label);
			distance=(TextView)view.findViewById(R.id.store_distance_label);
			storeName=(TextView)view.findViewById(R.id.store_name_label);
			gridView=(MeasureGridView)view.findViewById(R.id.store_img_grid);
			gridView.setTouchable(false);
		}
		
		public void bind(JSONObject item,int mode,int pos){
			// The separator line is hidden only above the first group.
			gapLine.setVisibility(0==pos?View.GONE : View.VISIBLE);
			JSONObject brand=item.optJSONObject("brand");
			String brandUrl=brand.optString("logo");
			ImageLoader.getInstance().displayImage(brandUrl, brandLogo,imageOptions);
			updateTime.setText(item.optString("publish_time_text"));
			distance.setText(item.optString("distance_text"));
			List<String> imageList=null;
			
			//MODE_SINGLE 单一模式 MODE_GROUP 分组模式
			if(MODE_SINGLE==mode){
				// In single mode the item is a job posting: store and position names come from
				// nested objects and the pictures from store_images_info_list, each entry read as
				// an object with a url field.
				JSONObject store=item.optJSONObject("store");
				storeName.setText(store.optString("name"));
				JSONArray images=item.optJSONArray("store_images_info_list");
				imageList=new ArrayList<String>();
				if(null!=images && images.length()>0){
					for(int i=0;i<images.length();i++){
						imageList.add(images.optJSONObject(i).optString("url"));
					}
				}
				
				JSONObject position=item.optJSONObject("position");
				positionName.setText(position.optString("name"));
				// Shown again here, as are the position and salary views below, because a recycled
				// holder may have been hidden by the group branch.
				salaryLayout.setVisibility(View.VISIBLE);
				
				int salaryType=item.optInt("salary_type", 0);
				int minSalary=item.optInt("min_salary", 0);
				int maxSalary=item.optInt("max_salary", 0);
				// Types 1 to 3 show the range from concatSalary with the 元 suffix plus a
				// pay-period label; other types show salary_text and hide the label.
				switch (salaryType) {
				case 1://时薪
					salaryValue.setText(GKUtils.concatSalary(minSalary, maxSalary, "元"));
					this.salaryType.setVisibility(View.VISIBLE);
					this.salaryType.setText("时薪");
					break;
				case 2://月薪
					salaryValue.setText(GKUtils.concatSalary(minSalary, maxSalary, "元"));
					this.salaryType.setVisibility(View.VISIBLE);
					this.salaryType.setText("月薪");
					break;
				case 3://日薪
					salaryValue.setText(GKUtils.concatSalary(minSalary, maxSalary, "元"));
					this.salaryType.setVisibility(View.VISIBLE);
					this.salaryType.setText("日薪");
					break;
				default:
					salaryValue.setText(item.optString("salary_text"));
					this.salaryType.setVisibility(View.GONE);
					break;
				}
				
				positionName.setVisibility(View.VISIBLE);
				salaryValue.setVisibility(View.VISIBLE);
			}else{
				// In group mode the item is the store itself, so its own name and images_info_list
				// are used; null entries in that array are skipped.
				storeName.setText(item.optString("name"));
				JSONArray images=item.optJSONArray("images_info_list");
				imageList=new ArrayList<String>();
				if(null!=images && images.length()>0){
					for(int i=0;i<images.length();i++){
						JSONObject image=images.optJSONObject(i);
						if(null!=image){
							imageList.add(image.optString("url"));
						}
					}
				}
				// INVISIBLE keeps the position label's space in the layout while the salary views
				// are removed from it.
				positionName.setVisibility(View.INVISIBLE);
				salaryLayout.setVisibility(View.GONE);
				salaryType.setVisibility(View.GONE);
				salaryValue.setVisibility(View.GONE);
			}

			// The grid gets exactly five slots: a shorter list is padded with nulls at the front,
			// so the pictures sit at the end, and a longer one is cut to its first five. Two URLs
			// a and b give [null, null, null, a, b]; seven URLs keep the first five.
			if(imageList.size()>0){
				while (imageList.size()<5) {
					imageList.add(0,null);
				}
				// A new image adapter is created on each bind, so the grid is bound to this item's
				// list every time.
				adapter=new StoreImageAdapter(context, imageList.subList(0, 5), R.layout.gk_store_list_item_group_image_item);
				gridView.setAdapter(adapter);
				gridView.setVisibility(View.VISIBLE);
			}else{
				// A group with no pictures hides the grid altogether.
				gridView.setVisibility(View.GONE);
			}
		}
	}
	
	private static class ChildViewHolder{
		private TextView positionName,salaryType,salaryValue;
		public ChildViewHolder(View view){
			positionName=(TextView)view.findViewById(R.id.store_position_label);
			salaryType=(TextView)view.findViewById(R.id.salary_type_label);
			salaryValue=(TextView)view.findViewById(R.id.salary_label);
		}
		
		/**
		 * Binds a position row: its name comes from the nested position object, while the salary
		 * type and range are read from the item itself.
		 */
		public void bind(JSONObject item){
			JSONObject position=item.optJSONObject("position");
			positionName.setText(position.optString("name"));
			salaryValue.setText(position.optString("salary_text"));
			
			int salaryType=item.optInt("salary_type", 0);
			int minSalary=item.optInt("min_salary", 0);
			int maxSalary=item.optInt("max_salary", 0);
			// Types 1 to 3 format min and max with the 元 suffix and show the period label; other
			// types show the item's salary_text and hide the label.
			switch (salaryType) {
			case 1://时薪
				salaryValue.setText(GKUtils.concatSalary(minSalary, maxSalary, "元"));
				this.salaryType.setVisibility(View.VISIBLE);
				this.salaryType.setText("时薪");
				break;
			case 2://月薪
				salaryValue.setText(GKUtils.concatSalary(minSalary, maxSalary, "元"));
				this.salaryType.setVisibility(View.VISIBLE);
				this.salaryType.setText("月薪");
				break;
			case 3://日薪
				salaryValue.setText(GKUtils.concatSalary(minSalary, maxSalary, "元"));
				this.salaryType.setVisibility(View.VISIBLE);
				this.salaryType.setText("日薪");
				break;
			default:
				salaryValue.setText(item.optString("salary_text"));
				this.salaryType.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	/**
	 * Fills the five grid cells; a null URL, used as padding, starts no load for its cell.
	 */
	private static class StoreImageAdapter extends CommonAdapter<String>{
		private DisplayImageOptions mImageOptions=ImageUtils.getDefaultOptionsBuilder(R.drawable.ic_launcher).build();
		public StoreImageAdapter(Context context, List<String> data,
				int layoutResId) {
			super(context, data, layoutResId);
		}

		@Override
		public void convert(CommonViewHolder helper, int position, String item) {
			if(null!=item){
				ImageLoader.getInstance().displayImage(item, 
						(ImageView)helper.getView(R.id.img_view), 
						mImageOptions);
			}
		}
		
	}
}
