// Stand-in for the maker's widget library com.gikoo5lib (not served): a badge laid over a target
// view's corner, showing a count (hidden at 0) or, in dot mode before any count, a plain dot.
package com.gikoo5lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    public enum DotType {
        LARGE(10);

        final int dp;

        DotType(int dp) {
            this.dp = dp;
        }
    }

    private final GradientDrawable mBackground = new GradientDrawable();
    private DotType mDotType;
    private int mCount = -1;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        int pad = dp(4);
        setPadding(pad, 0, pad, 0);
        mBackground.setColor(Color.RED);
        mBackground.setCornerRadius(dp(9));
        setBackground(mBackground);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        update();
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private FrameLayout.LayoutParams params() {
        return (FrameLayout.LayoutParams) getLayoutParams();
    }

    private void update() {
        boolean dot = mDotType != null && mCount < 0;
        setText(mCount > 0 ? String.valueOf(mCount) : "");
        setMinWidth(dot ? dp(mDotType.dp) : dp(18));
        setMinHeight(dot ? dp(mDotType.dp) : dp(18));
        setVisibility(mCount > 0 || dot ? View.VISIBLE : View.GONE);
    }

    public void setBadgeDot(DotType type) {
        setBadgeDot(type, Color.RED);
    }

    public void setBadgeDot(DotType type, int color) {
        mDotType = type;
        mBackground.setColor(color);
        update();
    }

    public void setBadgeCount(int count) {
        mCount = count;
        update();
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams lp = params();
        lp.gravity = gravity;
        setLayoutParams(lp);
    }

    public void setBadgeMargin(int dipMargin) {
        setBadgeMargin(dipMargin, dipMargin, dipMargin, dipMargin);
    }

    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams lp = params();
        lp.setMargins(dp(left), dp(top), dp(right), dp(bottom));
        setLayoutParams(lp);
    }

    /** Lays the badge over the target: in the target's frame, or in a frame put in its place. */
    public void setTargetView(View target) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewParent parent = target == null ? null : target.getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).addView(this);
        } else if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            group.removeView(target);
            FrameLayout frame = new FrameLayout(getContext());
            group.addView(frame, index, lp);
            frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(this);
        }
    }
}
