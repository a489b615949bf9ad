package com.prirotia.view;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * SpinerPopWindow 的列表适配器：每一项是 layout 里的一个 TextView
 */
public class MySpinerAdapter extends ArrayAdapter<String> {

	public MySpinerAdapter(Context context, List<String> list, int layout) {
		super(context, layout, list);
	}
}
