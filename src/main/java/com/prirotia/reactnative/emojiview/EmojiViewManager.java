package com.prirotia.reactnative.emojiview;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.hyphenate.easeui.utils.EaseSmileUtils;

/**
 * EmojiView.Manager
 */
public class EmojiViewManager extends SimpleViewManager<TextView> {

    /**
     * Must match the component name the JavaScript side asks for.
     */
    public static final String CLASS_NAME = "EmojiView";

    private ThemedReactContext mThemedReactContext;

    @Override
    public String getName() {
        return CLASS_NAME;
    }

    @Override
    protected TextView createViewInstance(ThemedReactContext reactContext) {
        // Keeps the most recently created view's context, because setText needs one to build
        // smiley spans.
        mThemedReactContext = reactContext;
        TextView textView = new TextView(reactContext);
        // Default style: 14 units of gray text on a single line, cut with an ellipsis at the end.
        textView.setTextSize(14.f);
        textView.setTextColor(Color.parseColor("#828282"));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    @ReactProp(name = "text")
    public void setText(TextView textView, @Nullable String text) {
        // Replaces smiley codes with image spans before display.
        Spannable span = EaseSmileUtils.getSmiledText(mThemedReactContext, text);
        textView.setText(span, TextView.BufferType.SPANNABLE);
    }
}
