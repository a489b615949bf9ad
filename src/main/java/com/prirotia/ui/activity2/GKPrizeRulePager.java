/*
 * Screen that shows the rule layout and finishes when its close button is tapped; it reads nothing
 * from the intent that opened it.
 */
package com.prirotia.ui.activity2;

import android.os.Bundle;
import android.view.View;

import com.prirotia.R;
import com.prirotia.app.BaseActivity;

/**
 * “开工红包”的活动规则，由红包列表的规则链接打开
 */
public class GKPrizeRulePager extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_prize_rule_pager);
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
