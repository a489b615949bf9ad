/*
 * Shows the address from the "interview_address" extra in an editable field. The close button
 * finishes without setting a result. The route button returns the edited text under the same extra
 * key with RESULT_OK. onCreate inflates the layout and stretches the window to full screen. It
 * then wires the buttons before filling the field, because initData needs the field that initView
 * looks up.
 */
package com.prirotia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.prirotia.R;
import com.prirotia.app.BaseActivity;

public class GKInterviewAddressInputPager extends BaseActivity implements View.OnClickListener {
    public static final int CODE_REQUEST_ADDRESS = 238;

    private View mCloseBtn;
    private View mRouteBtn;
    private EditText mAdressEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_interview_address_input_pager);
        // Makes the window fill the screen in both directions, whatever size the layout or theme
        // would otherwise give it.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initView();
        initData();
    }

    private void initView() {
        mAdressEdit = (EditText)findViewById(R.id.edit_address);
        mCloseBtn = findViewById(R.id.btn_close);
        mRouteBtn = findViewById(R.id.btn_route);

        mCloseBtn.setOnClickListener(this);
        mRouteBtn.setOnClickListener(this);
    }
    private void initData() {
        // If the extra is absent this is null, and setText shows an empty field.
        String address = getIntent().getStringExtra("interview_address");
        mAdressEdit.setText(address);
    }

    @Override
    public void onClick(View v) {
        if(v == mCloseBtn) {
            finish();
        } else if(v == mRouteBtn) {
            Intent data = new Intent();
            // Returns whatever is in the field, even empty text. The caller reads it under the
            // same key it sent.
            data.putExtra("interview_address", mAdressEdit.getText().toString());
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
