/*
 * Shows a list of strings as a drop-down popup sized to its content. After closing, it reports the
 * chosen row's position to a listener.
 */
package com.prirotia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.prirotia.R;

import java.util.List;

/**
 * @description 下拉选择popwindow
 */
public class SpinerPopWindow extends PopupWindow {
	
	/**
	 * Read at click time, so with no listener set a tap only closes the popup.
	 */
	private IOnItemSelectListener mItemSelectListener;

	public void setItemListener(IOnItemSelectListener listener) {
		this.mItemSelectListener = listener;
	}

	@SuppressLint("InflateParams")
	public SpinerPopWindow(Context context, List<String> list) {
		super(context);
		
		// Inflated without a parent because the popup supplies its window, hence the InflateParams
		// suppression.
		setContentView(LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null));
		setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Outside-touchable together with focusable, so a touch outside the list dismisses the
		// popup.
		setOutsideTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		
		ListView mListView = (ListView) getContentView().findViewById(R.id.listview);
		MySpinerAdapter mAdapter = new MySpinerAdapter(context, list, R.layout.spiner_item_layout);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Closing comes first, so the listener runs with the popup already gone.
				dismiss();
				
				// The position is the row index within the list passed to the constructor.
				if (null != mItemSelectListener)	mItemSelectListener.onItemClick(position);
			}
		});
	}
	
	public static interface IOnItemSelectListener {
		public void onItemClick(int pos);
	}
}
