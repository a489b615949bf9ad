/*
 * Shows icon-and-title entries in a popup 138 dp wide that wraps its height. Tapping an entry
 * closes the popup and then reports the tapped position to the listener, if one is set.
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
import com.hyphenate.easeui.utils.GKUtils;
import com.gikoo5lib.listview.CommonAdapter;
import com.gikoo5lib.listview.CommonViewHolder;

import java.util.List;

/***
 * 弹出菜单
 */
public class GKPopMenu extends PopupWindow {
	
	/**
	 * Read at click time, so it can be set any time before the user taps.
	 */
	private OnMenuItemClickListener mListerner;
	
	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.mListerner = listener;
	}

	@SuppressLint("InflateParams")
	public GKPopMenu(Context context, List<GKMenuItem> list) {
		super(context);
		
		// Inflated with no parent because the popup window supplies its own, which is why
		// InflateParams is suppressed.
		setContentView(LayoutInflater.from(context).inflate(R.layout.layout_pop_menu, null));
		final int width = (int) GKUtils.dp2px(context, 138);
		setWidth(width);
		setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup takes input focus from the window beneath it. The transparent
		// ColorDrawable leaves only the layout's own drawing visible.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		
		ListView mListView = (ListView) getContentView().findViewById(R.id.pop_list);
		MenuApdater mAdapter = new MenuApdater(context, list, R.layout.layout_pop_menu_item);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// Dismissed before the callback, so the listener runs with the menu already
				// closed.
				dismiss();
				
				if (null != mListerner)	mListerner.onItemClick(pos);
			}
		});
	}
	
	private static class MenuApdater extends CommonAdapter<GKMenuItem> {

		public MenuApdater(Context context, List<GKMenuItem> list, int layoutId) {
			super(context, list, layoutId);
		}

		@Override
		public void convert(CommonViewHolder holder, int position, GKMenuItem data) {
			// Binds each row's icon resource and title from its GKMenuItem.
			holder.setImageRes(R.id.menu_icon, data.getMenuIcon());
			holder.setText(R.id.menu_title, data.getMenuTitle());
		}
		
	}
	
	/**
	 * An entry holding a drawable resource id and a title, both fixed at construction.
	 */
	public static class GKMenuItem {
		private int menuIcon;
		private String menuTitle;
		
		public GKMenuItem(int menuIcon, String menuTitle) {
			this.menuIcon = menuIcon;
			this.menuTitle = menuTitle;
		}
		
		public String getMenuTitle() {
			return menuTitle;
		}
		
		public int getMenuIcon() {
			return menuIcon;
		}
	}
	
	public interface OnMenuItemClickListener {
		public void onItemClick(int position);
	}
}
