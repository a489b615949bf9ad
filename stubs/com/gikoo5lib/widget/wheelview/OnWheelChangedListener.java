// Stand-in for the maker's widget library com.gikoo5lib (not served): told when a wheel view's
// current item changes.
package com.gikoo5lib.widget.wheelview;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
