// Stand-in for the maker's widget library com.gikoo5lib (not served): a relative layout that tells
// when the soft keyboard shows (state -3: the layout shrank) or hides (state -2: it grew back).
package com.gikoo5lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardListenRelativeLayout extends RelativeLayout {
    private static final int KEYBOARD_STATE_SHOW = -3;
    private static final int KEYBOARD_STATE_HIDE = -2;

    public interface OnKeyboardStateChangedListener {
        void onKeyboardStateChanged(int state);
    }

    private OnKeyboardStateChangedListener mListener;

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardStateChangedListener(OnKeyboardStateChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A keyboard takes more than 100dp; smaller changes are ordinary relayouts.
        int threshold = (int) (100 * getResources().getDisplayMetrics().density);
        if (mListener == null || oldh == 0 || w != oldw || Math.abs(h - oldh) < threshold) {
            return;
        }
        mListener.onKeyboardStateChanged(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
    }
}
