// Stand-in for the maker's widget library com.gikoo5lib (not served): an on/off switch
// (checked state and its listener are the platform switch's).
package com.gikoo5lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class UISwitchButton extends Switch {

    public UISwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
