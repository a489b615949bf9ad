// Stand-in for the maker's widget library com.gikoo5lib (not served): a dialog that shows the
// caller's own view, with an optional coloured title and an optional confirm button.
package com.gikoo5lib.material.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetCustomDialog extends Dialog implements View.OnClickListener {

    public interface OnSweetClickListener {
        void onClick(SweetCustomDialog dialog);
    }

    private final TextView mTitle;
    private final Button mConfirm;
    private OnSweetClickListener mConfirmListener;

    public SweetCustomDialog(Context context, View contentView) {
        super(context);
        LinearLayout root = SweetAlertDialog.frame(this);
        mTitle = SweetAlertDialog.text(getContext(), 19);
        mTitle.setVisibility(View.GONE);
        root.addView(mTitle);
        root.addView(contentView);
        mConfirm = SweetAlertDialog.button(root, android.R.string.ok, this);
        mConfirm.setVisibility(View.GONE);
    }

    public SweetCustomDialog setTitleText(String text, int color) {
        mTitle.setText(text);
        mTitle.setTextColor(color);
        mTitle.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    /** Text shows the confirm button; null hides it. */
    public SweetCustomDialog setConfirmText(String text) {
        mConfirm.setText(text);
        mConfirm.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    /** Without a listener, confirm dismisses the dialog. */
    public SweetCustomDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (mConfirmListener != null) {
            mConfirmListener.onClick(this);
        } else {
            dismiss();
        }
    }
}
