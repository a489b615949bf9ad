/*
 * Lets the user pick at most five self-description tags from the options stored under
 * "self_assessment_options". The current choice arrives as a JSON array string in the "self_data"
 * extra and fills mAreasSelected. Each option becomes a TextView tagged with its own text, and
 * options already chosen are highlighted. AreaItemClick toggles entries in mAreasSelected. Either
 * the back image or the back key returns the selection as a JSON array string in "self_data", with
 * RESULT_OK.
 */
package com.prirotia.ui.activity2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.hyphenate.easeui.utils.GKPreferences;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.view.TextWrapView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GKUserSelfDescriptionPager extends BaseActivity implements View.OnClickListener{
    private ImageView mBackImg;
    private TextWrapView mFamousGroup;

    private LayoutInflater mInflate;
    private AreaItemClick mAreaItemClick;

    private int mAreaSelectedBg;

    /**
     * mAreasSelected is the working selection, matched by string equality; mSelfArray is rebuilt
     * from it in callBackData.
     */
    private JSONArray mSelfArray=new JSONArray();
    private List<String> mAreasSelected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_myself);
        init();
    }

    private void init() {
        mInflate = LayoutInflater.from(this);
        mAreaItemClick = new AreaItemClick();
        mAreaSelectedBg = R.drawable.lable_green_btn_bg;
        mBackImg= (ImageView) findViewById(R.id.setting_cancel_img);
        mBackImg.setOnClickListener(this);
        mFamousGroup = (TextWrapView) findViewById(R.id.view_text_wrap);

        // A parse error stops building the remaining option views; it is only logged.
        try {
            String self_assessment=getIntent().getStringExtra("self_data");
            if (!GKUtils.isStringEmpty(self_assessment)&&!"[]".equals(self_assessment)){
                mSelfArray=new JSONArray(self_assessment);
                for (int i=0;i<mSelfArray.length();i++){
                    mAreasSelected.add(mSelfArray.getString(i));
                }
            }

            String assessment=GKPreferences.getString("self_assessment_options","");
            if (!GKUtils.isStringEmpty(assessment)&&!"[]".equals(assessment)){
                JSONArray areaArr=new JSONArray(assessment);
                if (areaArr != null&&areaArr.length()>0) {
                    for (int i = 0; i < areaArr.length(); i++) {
                        String string = areaArr.optString(i);
                        ViewGroup ll = (ViewGroup) mInflate.inflate(R.layout.item_textview, null, false);
                        TextView tv = (TextView) ll.findViewById(R.id.tv_item);
                        tv.setText(string);
                        // Preselected values that do not appear among the options stay in
                        // mAreasSelected and are returned unchanged.
                        if (mAreasSelected.contains(string)) {
                            tv.setBackgroundResource(mAreaSelectedBg);
                            tv.setTextColor(Color.WHITE);
                        }
                        // The option text doubles as its identity and is read back in
                        // AreaItemClick.
                        tv.setTag(string);
                        tv.setOnClickListener(mAreaItemClick);
                        mFamousGroup.addView(ll);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        if (v == mBackImg) {
            callBackData();
        }
    }
    @Override
    public void onBackPressed() {
        // callBackData sets the result before the default back handling runs.
        callBackData();
        super.onBackPressed();
    }

    private void callBackData() {
        mSelfArray=new JSONArray();
        for (int i=0;i<mAreasSelected.size();i++){
            mSelfArray.put(mAreasSelected.get(i));
        }
        Intent intent = new Intent();
        intent.putExtra("self_data",mSelfArray.toString());
        setResult(RESULT_OK,intent);
        finish();
    }


    /**
     * Set the first time the limit is hit and never reset, so the limit toast appears at most once
     * per screen.
     */
    private boolean isShowTips=false;
    private class AreaItemClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String id = (String) view.getTag();
            if (mAreasSelected.contains(id)) {
                mAreasSelected.remove(id);
                // Deselecting clears the background to transparent and greys the text.
                view.setBackgroundColor(0);
                TextView textView = (TextView) view;
                textView.setTextColor(Color.parseColor("#A04A4A4A"));
            } else {
                // With five options already chosen, further new selections are ignored;
                // deselecting one frees a slot again.
                if (mAreasSelected.size() >= 5) {
                    if (!isShowTips) {
                        Toast.makeText(GKUserSelfDescriptionPager.this, "最多能选择5个!", Toast.LENGTH_SHORT).show();
                    }
                    isShowTips = true;
                } else {
                    mAreasSelected.add(id);
                    view.setBackgroundResource(mAreaSelectedBg);
                    TextView textView = (TextView) view;
                    textView.setTextColor(Color.WHITE);
                }
            }
        }
    }
}
