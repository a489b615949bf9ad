/*
 * Shows a list of strings, one per row, through ArrayAdapter, so the row layout passed in must
 * have a TextView as its root.
 */
package com.prirotia.view;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * @description 下拉选择popwindow 的列表：每行一个文字（行布局的根是 TextView）
 */
public class MySpinerAdapter extends ArrayAdapter<String> {

	public MySpinerAdapter(Context context, List<String> list, int layoutId) {
		super(context, layoutId, list);
	}
}
