// Stand-in for the red packet UI library (com.easemob.redpacketui.ui.base.RPBaseFragment): inflates the
// subclass's view and lets it set it up.
package com.easemob.redpacketui.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class RPBaseFragment extends Fragment {
    public Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = getContentView();
        return content != null ? content : inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    protected abstract int getLayoutId();

    protected abstract View getContentView();

    protected abstract void initViews(View rootView, Bundle savedInstanceState);
}
