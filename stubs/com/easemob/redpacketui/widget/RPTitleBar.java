// Stand-in for the red packet UI library (com.easemob.redpacketui.widget.RPTitleBar): back button,
// title (the layout's android:text) and subtitle.
package com.easemob.redpacketui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.redpacketui.R;

public class RPTitleBar extends LinearLayout {
    private final TextView subTitle;

    public RPTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.rp_title_bar, this);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        ((TextView) findViewById(R.id.rp_title_text)).setText(a.getText(0));
        a.recycle();
        subTitle = (TextView) findViewById(R.id.rp_title_subtitle);
    }

    public void setLeftLayoutClickListener(View.OnClickListener listener) {
        findViewById(R.id.rp_title_left).setOnClickListener(listener);
    }

    public void setSubTitleVisibility(int visibility) {
        subTitle.setVisibility(visibility);
    }

    public void setSubTitle(String text) {
        subTitle.setText(text);
    }
}
