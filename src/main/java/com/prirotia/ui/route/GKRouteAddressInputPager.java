/*
 * Edits an address and hands it back to the screen that started it for a result. The incoming
 * "interview_address" extra fills the text field. Route returns the edited text under the same key
 * with RESULT_OK. Close finishes with no result, so the caller sees a cancel.
 */
package com.prirotia.ui.route;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prirotia.R;

public class GKRouteAddressInputPager extends AppCompatActivity implements View.OnClickListener {
    /**
     * The caller passes this as the request code and checks it in onActivityResult.
     */
    public static final int CODE_REQUEST_ADDRESS = 0xee;

    private View mCloseBtn;
    private View mRouteBtn;
    private EditText mAdressEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_route_address_input_pager);
        // Forces the window to fill the screen whatever size the theme or layout would give it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
        initData();
    }

    private void initView(){
        mAdressEdit = (EditText) findViewById(R.id.edit_address);
        mCloseBtn = findViewById(R.id.btn_close);
        mRouteBtn = findViewById(R.id.btn_route);
        mCloseBtn.setOnClickListener(this);
        mRouteBtn.setOnClickListener(this);
    }
    private void initData(){
        String address = getIntent().getStringExtra("interview_address");
        mAdressEdit.setText(address);
    }

    @Override
    public void onClick(View v) {
        if(v == mCloseBtn){
            finish();
        }else if(v == mRouteBtn){
            Intent data = new Intent();
            data.putExtra("interview_address", mAdressEdit.getText().toString());
            setResult(RESULT_OK, data);
            finish();
        }
    }

}
