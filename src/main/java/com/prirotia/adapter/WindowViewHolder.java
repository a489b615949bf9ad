/*
 * Base for holders that inflate a layout once and let subclasses bind an item into it. The
 * constructor builds the image options, inflates the layout, finds mapinfo_content and then calls
 * initView, so subclasses look up their views there and fill them later through bind(item,
 * selected).
 */
package com.prirotia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prirotia.R;
import com.prirotia.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class WindowViewHolder<T> {
	protected Context mContext;
	public View rootView,contentView;
	protected DisplayImageOptions mInfoWindowOptions;
	
	public WindowViewHolder(Context context,int layoutId){

		// resetViewBeforeLoading(false) leaves the previous image in place while a new one loads.
		mInfoWindowOptions=ImageUtils.getDefaultOptionsBuilder(R.drawable.ic_default_infowindow)
				.resetViewBeforeLoading(false)
				.build();
		
		mContext=context;
		rootView=LayoutInflater.from(mContext).inflate(layoutId, null);
		// The root is cast to ViewGroup next, so the layout's root must be one; its children are
		// kept from taking focus.
		contentView=rootView.findViewById(R.id.mapinfo_content);
		
		((ViewGroup)rootView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS); 
		
		// Runs inside the base constructor, before a subclass's own field initializers, so an
		// initialized subclass field would overwrite what initView stored in it.
		initView(rootView);
	}
	
	abstract protected void initView(View rootView);
	
	abstract public void bind(T item,boolean selected);
	
	protected void displayImage(ImageView imageView,String imageUrl){
		ImageLoader.getInstance().displayImage(imageUrl, imageView,mInfoWindowOptions);
	}
}
