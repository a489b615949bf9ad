// Stand-in for the maker's widget library com.gikoo5lib (not served): an alert dialog with a type
// sign, title, content and confirm/cancel buttons, whose type can change while it is shown.
package com.gikoo5lib.material.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gikoo5lib.material.progress.ProgressWheel;

public class SweetAlertDialog extends Dialog implements View.OnClickListener {
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog dialog);
    }

    private final TextView mSign;
    private final ProgressWheel mProgress;
    private final TextView mTitle;
    private final TextView mContent;
    private final Button mConfirm;
    private final Button mCancel;
    private int mType;
    private boolean mShowTitle = true;
    private boolean mShowContent;
    private boolean mShowCancel;
    private OnSweetClickListener mConfirmListener;
    private OnSweetClickListener mCancelListener;

    public SweetAlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        LinearLayout root = frame(this);
        Context c = getContext();
        mSign = text(c, 40);
        mProgress = new ProgressWheel(c);
        int wheel = dp(c, 48);
        root.addView(mSign);
        root.addView(mProgress, new LinearLayout.LayoutParams(wheel, wheel));
        mTitle = text(c, 19);
        mContent = text(c, 15);
        root.addView(mTitle);
        root.addView(mContent);
        LinearLayout buttons = new LinearLayout(c);
        buttons.setGravity(Gravity.CENTER);
        mCancel = button(buttons, android.R.string.cancel, this);
        mConfirm = button(buttons, android.R.string.ok, this);
        root.addView(buttons);
        changeAlertType(alertType);
    }

    /** Builds the rounded white frame every gikoo5lib dialog shows its parts in. */
    static LinearLayout frame(Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context c = dialog.getContext();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(c, 20);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(c, 6));
        root.setBackground(bg);
        root.setMinimumWidth(dp(c, 280));
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return root;
    }

    static TextView text(Context c, int sp) {
        TextView tv = new TextView(c);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(0xFF575757);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, dp(c, 6), 0, dp(c, 6));
        return tv;
    }

    static Button button(ViewGroup row, int textRes, View.OnClickListener listener) {
        Button b = new Button(row.getContext());
        b.setText(textRes);
        b.setOnClickListener(listener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(dp(row.getContext(), 8), dp(row.getContext(), 12), dp(row.getContext(), 8), 0);
        row.addView(b, lp);
        return b;
    }

    static int dp(Context c, float dp) {
        return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Switches the sign (and the buttons: a progress dialog has none) to another alert type. */
    public void changeAlertType(int alertType) {
        mType = alertType;
        mSign.setVisibility(View.VISIBLE);
        switch (alertType) {
            case ERROR_TYPE:
                sign("\u2715", 0xFFF27474);
                break;
            case SUCCESS_TYPE:
                sign("\u2713", 0xFFA5DC86);
                break;
            case WARNING_TYPE:
                sign("!", 0xFFF8BB86);
                break;
            default:
                mSign.setVisibility(View.GONE);
        }
        update();
    }

    private void sign(String glyph, int color) {
        mSign.setText(glyph);
        mSign.setTextColor(color);
    }

    private void update() {
        boolean progress = mType == PROGRESS_TYPE;
        mProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
        mTitle.setVisibility(mShowTitle && mTitle.length() > 0 ? View.VISIBLE : View.GONE);
        mContent.setVisibility(mShowContent && mContent.length() > 0 ? View.VISIBLE : View.GONE);
        mConfirm.setVisibility(progress ? View.GONE : View.VISIBLE);
        mCancel.setVisibility(!progress && mShowCancel ? View.VISIBLE : View.GONE);
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitle.setText(text);
        update();
        return this;
    }

    public SweetAlertDialog setTitleRes(int res) {
        return setTitleText(getContext().getString(res));
    }

    public SweetAlertDialog showTitle(boolean show) {
        mShowTitle = show;
        update();
        return this;
    }

    /** Text shows the content; null hides it. */
    public SweetAlertDialog setContentText(String text) {
        mContent.setText(text);
        return showContentText(text != null);
    }

    public SweetAlertDialog setContentRes(int res) {
        return setContentText(getContext().getString(res));
    }

    public SweetAlertDialog showContentText(boolean show) {
        mShowContent = show;
        update();
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        mConfirm.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmRes(int res) {
        return setConfirmText(getContext().getString(res));
    }

    /** Text shows the cancel button; null hides it. */
    public SweetAlertDialog setCancelText(String text) {
        mCancel.setText(text);
        return showCancelButton(text != null);
    }

    public SweetAlertDialog setCancelRes(int res) {
        return setCancelText(getContext().getString(res));
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        mShowCancel = show;
        update();
        return this;
    }

    /** Without a listener, confirm dismisses the dialog. */
    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmListener = listener;
        return this;
    }

    /** Without a listener, cancel cancels the dialog. */
    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    public void dismissWithAnimation() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v == mConfirm) {
            if (mConfirmListener != null) {
                mConfirmListener.onClick(this);
            } else {
                dismiss();
            }
        } else if (mCancelListener != null) {
            mCancelListener.onClick(this);
        } else {
            cancel();
        }
    }
}
