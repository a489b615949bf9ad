/*
 * Shows one job as a card inside a GKCardContainer and runs the job-application flow from it.
 * updateInfo fills the card's sections from one job JSON: salary, five benefit categories, work
 * times, description, requirements and match results. It then calls updateJobState, which sets the
 * status stamp and the apply button and lets checkLimit override them. Taps and flings on the mask
 * are forwarded to the container only while the card is compact; opening it calls
 * setCardState(false), and close reverses that. Pressing apply runs checkLocation, applyConfirm,
 * showPreApplyLimitTips, doApply and doNotifyMatches in that order, and any step can stop the flow
 * with a dialog or a screen; otherwise a UserApplyEvent is posted on EventBus.
 */
package com.prirotia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirotia.R;
import com.prirotia.app.Constants;
import com.prirotia.app.Constants.ApplyStatusCode;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.entity.RequireItem;
import com.prirotia.entity.TimeItem;
import com.prirotia.events.FavoriteEvent;
import com.prirotia.events.SyncJobEvent;
import com.prirotia.events.UserApplyEvent;
import com.prirotia.events.WxShareEvent;
import com.prirotia.ui.activity.GKLoginPager2;
import com.prirotia.ui.activity.GKRevokeReasonPager;
import com.prirotia.ui.activity2.GKUserInfoCompletePager;
import com.prirotia.ui.activity2.GKUserWorkTimePager;
import com.hyphenate.easeui.utils.GKUtils;
import com.gikoo5lib.listview.CommonAdapter;
import com.gikoo5lib.listview.CommonViewHolder;
import com.gikoo5lib.material.dialog.SweetAlertDialog;
import com.hyphenate.easeui.cache.ACache;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for its own buttons and the user-info tip through the single onClick below,
 * telling them apart by reference. It registers itself on EventBus while attached so that
 * onEvent(SyncJobEvent) can update its match state.
 */
public class GKPositionCardView extends FrameLayout implements View.OnClickListener {

    private View mCloseBtn;
    private ImageView mJobStatusView;
    private CheckBox mFavoriteBtn;
    private View mShareBtn;
    private View mApplyBtn;
    private View mRevokeBtn;
    /**
     * True while the card is compact. Only in this state does the mask pass touches to the gesture
     * detector, and only in the opposite (full) state do benefit-category taps change the detail
     * list.
     */
    private boolean isCardState = true;
    private TextView mApplyText;
    private TextView mApplySubText;
    private ImageView mApplyImage;
    private TextView mJobTitle;
    private TextView mJobSalary;
    private TextView mJobUnit;
    /**
     * Assigned from getParent() in onAttachedToWindow, so the gesture callbacks that use it only
     * have a container once the view is attached.
     */
    private GKCardContainer mContainer;
    private GestureDetector mGestureDetector;
    /**
     * Set through setActive. A tap opens the card full only when this is true, so inactive cards
     * in the container ignore taps but still forward flings.
     */
    private boolean isActive = false;
    private GridView mBenefitCategoryGrid;

    private BenefitCategoryAdapter mBenefitCategoryAdapter;
    /**
     * After updateInfo this always holds exactly five lists, with index i-1 holding category i's
     * names. It is the same list object the grid adapter wraps, so clearing and refilling it
     * followed by notifyDataSetChanged redraws the grid.
     */
    private List<List<String>> mBenefitCategoryList = new ArrayList<>();
    private LinearLayout mBenifitContainer;
    private View mTimeLayout;
    private ListView mTimeListView;
    private TimeListExAdapter mTimeAdapter;
    private ListView mDescriptionList;
    private DescListAdapter mDescAdapter;
    private View mUrgencyView;
    /**
     * Shared by reference with mTimeAdapter and with the description adapter below, for the same
     * clear, refill and notify pattern.
     */
    private List<TimeItem> mTimeDataList = new ArrayList<>();
    private List<String> mDescDataList = new ArrayList<>();
    private View mMashView;
    private ScrollView mScrollView;
    private LinearLayout mRequireBaseContainer;
    private TextView mRequireCountLabel;
    private GridView mRequireChoiceGridView;
    private ListView mRequireOtherListView;
    private RequireChoiceAdapter mRequireChoiceAdapter;
    private RequireOtherAdapter mRequireOtherAdapter;
    private List<String> mRequireBaseList = new ArrayList<>();
    private List<String> mRequireChoiceList = new ArrayList<>();
    /**
     * Requirements whose match status is 1, keyed by requirement name. doNotifyMatches blocks
     * applying while this map is not empty, and RequireChoiceAdapter draws these entries with the
     * red style.
     */
    private HashMap<String, RequireItem> mNotMatchedResult = new HashMap<>();
    /**
     * Requirements whose match status is 2, keyed by name. They need profile data, so they show
     * the yellow style and the user-info tip and send the apply flow to the profile screen.
     * onEvent empties this map.
     */
    private HashMap<String, RequireItem> mNeedCompleteResult = new HashMap<>();
    private List<String> mRequireOtherList = new ArrayList<>();
    /**
     * Stays null until updateInfo is called. The click and apply paths read it without a null
     * check, so updateInfo must run before the user can press any button.
     */
    private JSONObject mJobInfo;
    private View mUserInfoTips;
    /**
     * Alpha of the black mask overlay, from 0 to 255, kept so that getMaskAlpha can report the
     * last value set.
     */
    private int maskAlpha = 0;

    public GKPositionCardView(Context context) {
        super(context);
        init();
        // The detector is created after init, but the mask's touch listener only reads
        // mGestureDetector when a touch arrives, so this order works.
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps the gesture in play. The mask's onTouch returns
                // this value, and a view that declines ACTION_DOWN gets no later MOVE or UP
                // events, so taps and flings would never be detected.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only the active card opens. Its state switches to full in the callback, which
                // runs once the container has shown the card.
                if (isActive) {
                    mContainer.showCard(new GKCardContainer.OnActionCallback() {
                        @Override
                        public void onAction() {
                            setCardState(false);
                        }
                    });
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The container decides whether flipping is allowed. A negative velocityY, an
                // upward fling, goes to the previous card, and any other velocity goes to the next
                // one.
                if (mContainer.isFlipEnable()) {
                    if (velocityY < 0) {
                        mContainer.preCard();
                    } else {
                        mContainer.nextCard();
                    }
                }
                return true;
            }
        });
    }

    private void init() {
        // Inflating with attachToRoot true puts the layout's views under this FrameLayout, which
        // is what lets the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.gk_layout_position_card, this, true);
        mMashView = findViewById(R.id.layout_mask);
        mScrollView = (ScrollView) findViewById(R.id.layout_scroll);
        mCloseBtn = findViewById(R.id.btn_close);
        mFavoriteBtn = (CheckBox) findViewById(R.id.btn_favorite);
        mShareBtn = findViewById(R.id.btn_share);
        mApplyBtn = findViewById(R.id.btn_apply);
        mRevokeBtn = findViewById(R.id.btn_revoke);
        mUrgencyView = findViewById(R.id.img_urgency);
        mJobStatusView = (ImageView)findViewById(R.id.img_state);
        mApplyText = (TextView) findViewById(R.id.apply_text);
        mApplySubText = (TextView) findViewById(R.id.apply_text_sub);
        mApplyImage = (ImageView) findViewById(R.id.apply_img);
        mJobTitle = (TextView) findViewById(R.id.job_title);
        mJobSalary = (TextView) findViewById(R.id.job_salary);
        GKUtils.changeFontType(mJobSalary, "bodoni_72_os.ttc");
        mJobUnit = (TextView) findViewById(R.id.job_unit);

        mBenefitCategoryGrid = (GridView) findViewById(R.id.benefits_category_gridview);
        // Each adapter wraps one of the field lists. updateInfo only mutates those lists and
        // notifies, and never replaces the adapters.
        mBenefitCategoryAdapter = new BenefitCategoryAdapter(getContext(), mBenefitCategoryList, R.layout.gk_benefit_category_item);
        mBenefitCategoryGrid.setAdapter(mBenefitCategoryAdapter);

        mBenifitContainer = (LinearLayout) findViewById(R.id.job_benifit_container);
        mTimeLayout = findViewById(R.id.job_time_layout);
        mTimeListView = (ListView) findViewById(R.id.job_time_detail);
        mTimeAdapter = new TimeListExAdapter(getContext(), mTimeDataList);
        mTimeListView.setAdapter(mTimeAdapter);

        mDescriptionList = (ListView) findViewById(R.id.job_description_detail);
        mDescAdapter = new DescListAdapter(getContext(), mDescDataList, R.layout.gk_layout_job_description_item);
        mDescriptionList.setAdapter(mDescAdapter);

        mRequireBaseContainer = (LinearLayout) findViewById(R.id.job_requirements_base_container);
        mUserInfoTips = findViewById(R.id.user_info_tips);
        mUserInfoTips.setOnClickListener(this);
        mRequireCountLabel = (TextView) findViewById(R.id.job_requirements_count_label);
        mRequireChoiceGridView = (GridView) findViewById(R.id.job_requirements_choice_gridview);
        mRequireChoiceAdapter = new RequireChoiceAdapter(getContext(), mRequireChoiceList, R.layout.gk_layout_job_requirement_item_status);
        mRequireChoiceGridView.setAdapter(mRequireChoiceAdapter);
        mRequireChoiceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the tapped text in the needs-completion map by exact string. Only a
                // requirement that still needs profile data opens the completion screen, and it
                // opens with isApply false so no application resumes afterwards.
                String data = mRequireChoiceList.get(position);
                RequireItem item = mNeedCompleteResult.get(data);
                if (item != null) {
                    gotoCompleteUserInfo(false);
                }
            }
        });

        mRequireOtherListView = (ListView) findViewById(R.id.job_requirements_other_listview);
        mRequireOtherAdapter = new RequireOtherAdapter(getContext(), mRequireOtherList, R.layout.gk_layout_job_requirement_item);
        mRequireOtherListView.setAdapter(mRequireOtherAdapter);

        mCloseBtn.setOnClickListener(this);
        mFavoriteBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mApplyBtn.setOnClickListener(this);
        mRevokeBtn.setOnClickListener(this);

        // Grid positions are 0-based and categories are 1-based. For example, tapping position 2
        // shows category 3, which is mBenefitCategoryList index 2. Empty categories and taps made
        // while the card is compact are ignored.
        mBenefitCategoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isCardState) {
                    if (mBenefitCategoryAdapter.getItem(position).size() != 0) {
                        updateBenifitDetail(position + 1);
                    }
                }
            }
        });

        // While compact, touches on the mask drive the gesture detector. In full state the
        // listener returns false so the touch is not consumed, and the mask is also set INVISIBLE
        // then by setCardState.
        mMashView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isCardState) {
                    return mGestureDetector.onTouchEvent(event);
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Rebuilds the whole card from one job object. A null jobInfo leaves the card unchanged. The
     * code reads the "position", "categorized_benefits" and "all_requirements" objects without
     * checks, so the job JSON must contain them. Sections are filled in screen order, and the
     * apply state is set last.
     */
    public void updateInfo(JSONObject jobInfo) {
        mJobInfo = jobInfo;
        if (mJobInfo != null) {
            mFavoriteBtn.setChecked(mJobInfo.optBoolean("favor_status"));
            JSONObject jobPosition = mJobInfo.optJSONObject("position");
            mJobTitle.setText(jobPosition.optString("name"));
            // Missing salary fields default to 0. The hour, month and day types show the min–max
            // range with a unit label, while any other type shows the server's salary_text and
            // hides the unit.
            int type = mJobInfo.optInt("salary_type", 0);
            int min = mJobInfo.optInt("min_salary", 0);
            int max = mJobInfo.optInt("max_salary", 0);
            switch (type) {
                case Constants.SALARY.TYPE_HOUR:
                    mJobSalary.setText(GKUtils.concatSalary(min, max, ""));
                    mJobUnit.setText("时薪");
                    mJobUnit.setVisibility(View.VISIBLE);
                    break;
                case Constants.SALARY.TYPE_MONTH:
                    mJobSalary.setText(GKUtils.concatSalary(min, max, ""));
                    mJobUnit.setText("月薪");
                    mJobUnit.setVisibility(View.VISIBLE);
                    break;
                case Constants.SALARY.TYPE_DAY:
                    mJobSalary.setText(GKUtils.concatSalary(min, max, ""));
                    mJobUnit.setText("日薪");
                    mJobUnit.setVisibility(View.VISIBLE);
                    break;
                default:
                    mJobSalary.setText(mJobInfo.optString("salary_text"));
                    mJobUnit.setVisibility(View.GONE);
                    break;
            }
            // The count label is always hidden here, whatever the job data holds.
            mRequireCountLabel.setVisibility(View.GONE);
            if (mJobInfo.optBoolean("urgent")) {
                mUrgencyView.setVisibility(View.VISIBLE);
            } else {
                mUrgencyView.setVisibility(View.INVISIBLE);
            }

            //福利待遇目录
            int benifitIndex = -1;
            mBenefitCategoryList.clear();
            JSONObject benifits = mJobInfo.optJSONObject("categorized_benefits");
            // Categories are looked up by the string keys "1" to "5". A list is added for every
            // key even when it is empty, so the list always stays aligned with the five grid
            // positions.
            for (int i = 1; i <= 5; i++) {
                JSONArray itemArr = benifits.optJSONArray(String.valueOf(i));
                List<String> itemList = new ArrayList<>();
                if (itemArr != null && itemArr.length() > 0) {
                    for (int j = 0; j < itemArr.length(); j++) {
                        JSONObject item = itemArr.optJSONObject(j);
                        itemList.add(item.optString("name"));
                        // This sits inside the inner loop but only takes effect the first time,
                        // because after that benifitIndex is no longer -1.
                        if (benifitIndex == -1) {
                            benifitIndex = i;
                        }
                    }
                }
                mBenefitCategoryList.add(itemList);
            }
            mBenefitCategoryAdapter.notifyDataSetChanged();
            // When all five categories are empty, no category is selected and updateBenifitDetail
            // is not called.
            if (benifitIndex != -1) {
                updateBenifitDetail(benifitIndex);
            }

            //职位要求时段
            mTimeDataList.clear();
            // Two formats are supported. If "advanced_recruitment_requirement" is absent, the
            // older working_time_requirements object gives up to four simple rows built from
            // string resources, one for each non-empty field. If the array is present, each
            // element becomes a three-part row, and an empty array gives no rows.
            JSONArray timeArr = mJobInfo.optJSONArray("advanced_recruitment_requirement");
            if (timeArr == null) {//老版本时间安排
                JSONObject timeRequirements = mJobInfo.optJSONObject("working_time_requirements");
                if (timeRequirements != null) {
                    String workingClassInDay = timeRequirements.optString("working_classes_in_day");
                    if (!GKUtils.isStringEmpty(workingClassInDay))
                        mTimeDataList.add(new TimeItem(getResources().getString(R.string.job_working_classes_in_day, workingClassInDay)));
                    String workingDayInWeek = timeRequirements.optString("working_day_in_week");
                    if (!GKUtils.isStringEmpty(workingDayInWeek))
                        mTimeDataList.add(new TimeItem(getResources().getString(R.string.job_working_day_in_week, workingDayInWeek)));
                    String workingTimeLength = timeRequirements.optString("working_time_length");
                    if (!GKUtils.isStringEmpty(workingTimeLength))
                        mTimeDataList.add(new TimeItem(getResources().getString(R.string.job_working_time_length, workingTimeLength)));
                    String workingTimeDescription = timeRequirements.optString("other_working_time_description");
                    if (!GKUtils.isStringEmpty(workingTimeDescription))
                        mTimeDataList.add(new TimeItem(getResources().getString(R.string.job_other_working_time_description, workingTimeDescription)));
                }
            } else if (timeArr.length() > 0) {
                for (int j = 0; j < timeArr.length(); j++) {
                    JSONObject item = timeArr.optJSONObject(j);
                    mTimeDataList.add(new TimeItem(item.optString("head_line"), item.optString("body"), item.optString("tail_line")));
                }
            }
            // The time section, both its header layout and its list, is shown only when at least
            // one row was produced.
            if (mTimeDataList.size() > 0) {
                mTimeAdapter.notifyDataSetChanged();
                mTimeLayout.setVisibility(View.VISIBLE);
                mTimeListView.setVisibility(View.VISIBLE);
            } else {
                mTimeLayout.setVisibility(View.GONE);
                mTimeListView.setVisibility(View.GONE);
            }

            //职位描述
            mDescDataList.clear();
            // The description is split on newlines into one row per line; for example, "a\nb"
            // gives two rows. String.split drops trailing empty strings, so a final newline adds
            // no blank row.
            String description = jobPosition.optString("description");
            if (!TextUtils.isEmpty(description)) {
                mDescDataList.addAll(Arrays.asList(description.split("\n")));
            }
            mDescAdapter.notifyDataSetChanged();

            JSONObject requirements = mJobInfo.optJSONObject("all_requirements");
            //基本要求
            mRequireBaseList.clear();
            // The base requirements are age, gender and education, in that order, and each appears
            // only when it is non-empty. They are drawn as freshly inflated rows because the
            // container is a plain LinearLayout, not an adapter view.
            String age = requirements.optString("age_condition");
            if (!TextUtils.isEmpty(age)) {
                mRequireBaseList.add(age);
            }
            String gender = requirements.optString("gender_condition");
            if (!TextUtils.isEmpty(gender)) {
                mRequireBaseList.add(gender);
            }
            String education = requirements.optString("education_condition");
            if (!TextUtils.isEmpty(education)) {
                mRequireBaseList.add(education);
            }
            mRequireBaseContainer.removeAllViews();
            for (int i = 0; i < mRequireBaseList.size(); i++) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.gk_layout_job_requirement_item_base, mRequireBaseContainer, false);
                TextView labelView = (TextView) view.findViewById(R.id.item_text);
                View line = view.findViewById(R.id.view_divider);
                // The first row hides its divider so that dividers appear only between rows.
                line.setVisibility((i == 0) ? View.GONE : View.VISIBLE);
                labelView.setText(mRequireBaseList.get(i));
                mRequireBaseContainer.addView(view);
            }

            //匹配要求
            JSONArray matchArr = mJobInfo.optJSONArray("matching_result");
            mNotMatchedResult.clear();
            mNeedCompleteResult.clear();
            // Statuses 1 and 2 are sorted into the two maps, and any other status is ignored. Keys
            // are item.name, so two results with the same name leave only the last one. Both maps
            // are cleared first, so nothing from a previous job remains.
            if (matchArr != null && matchArr.length() > 0) {
                for (int i = 0; i < matchArr.length(); i++) {
                    JSONObject json = matchArr.optJSONObject(i);
                    RequireItem item = new RequireItem(json);
                    if (item.status == 1) {
                        mNotMatchedResult.put(item.name, item);
                    } else if (item.status == 2) {
                        mNeedCompleteResult.put(item.name, item);
                    }
                }
            }
            // The tip that leads to the profile-completion screen appears only when some
            // requirement needs completing.
            if (mNeedCompleteResult.isEmpty()) {
                mUserInfoTips.setVisibility(GONE);
            } else {
                mUserInfoTips.setVisibility(VISIBLE);
            }
            // The adapter is given these same map objects rather than copies, so onEvent's later
            // changes appear after a notifyDataSetChanged. This must happen before the notify
            // below, because convert reads both maps.
            mRequireChoiceAdapter.setMatchResult(mNotMatchedResult, mNeedCompleteResult);

            //选择要求
            mRequireChoiceList.clear();
            // The choice chips are working years, then qualifications, then characters. The
            // adapter colours each chip by looking up its exact text in the match maps, so a chip
            // is highlighted only when its text equals a RequireItem name.
            String works = requirements.optString("working_years_condition");
            if (!TextUtils.isEmpty(works)) {
                mRequireChoiceList.add(works);
            }
            JSONArray qualifications = requirements.optJSONArray("required_qualifications");
            if (qualifications != null && qualifications.length() > 0) {
                for (int i = 0; i < qualifications.length(); i++) {
                    mRequireChoiceList.add(qualifications.optString(i));
                }
            }
            JSONArray characters = requirements.optJSONArray("required_characters");
            if (characters != null && characters.length() > 0) {
                for (int i = 0; i < characters.length(); i++) {
                    mRequireChoiceList.add(characters.optString(i));
                }
            }
            mRequireChoiceAdapter.notifyDataSetChanged();
            if (mRequireChoiceList.size() > 0) {
                mRequireChoiceGridView.setVisibility(View.VISIBLE);
            } else {
                mRequireChoiceGridView.setVisibility(View.GONE);
            }

            //其他要求
            mRequireOtherList.clear();
            // Other requirements are plain text rows.
            JSONArray reqArray = requirements.optJSONArray("others");
            if (reqArray != null) {
                for (int i = 0; i < reqArray.length(); i++) {
                    try {
                        String require = reqArray.getString(i);
                        // "".endsWith(s) is true only when s is empty, so this check, applied to
                        // the trimmed text, also skips entries made only of whitespace, such as "
                        // ". A JSONException from getString skips only that element.
                        if (!TextUtils.isEmpty(require) && !"".endsWith(require.trim())) {
                            mRequireOtherList.add(reqArray.getString(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            mRequireOtherAdapter.notifyDataSetChanged();

            //申请按钮
            int jobState = mJobInfo.optInt("application_status", ApplyStatusCode.STATUS_UN_SUBMIT);
            updateJobState(jobState);
        }
    }

    /**
     * Takes a 1-based category. The adapter stores it as a string and highlights the grid position
     * whose position+1 equals it. The detail container is then cleared and given one row per name
     * in that category, and the first row has no divider.
     */
    private void updateBenifitDetail(int benifitCategory) {
        mBenefitCategoryAdapter.setCategory(String.valueOf(benifitCategory));
        mBenefitCategoryAdapter.notifyDataSetChanged();
        List<String> benifitList = mBenefitCategoryList.get(benifitCategory - 1);
        mBenifitContainer.removeAllViews();
        for (int i = 0; i < benifitList.size(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.gk_benefit_detail_item, mBenifitContainer, false);
            TextView labelView = (TextView) view.findViewById(R.id.job_benefits_name);
            View line = view.findViewById(R.id.line_view);
            line.setVisibility((i == 0) ? View.GONE : View.VISIBLE);
            labelView.setText(benifitList.get(i));
            mBenifitContainer.addView(view);
        }
    }

    /**
     * Maps the application status to a stamp image: evaluation and on-hold share the same image,
     * and unknown or un-submitted codes hide the stamp. It then sets the apply button's colour,
     * enabled state and texts, and finally lets checkLimit override the button.
     */
    public void updateJobState(int state) {
        Log.e("JOBCARD","jobstate -->"+state);
        switch (state) {
            case ApplyStatusCode.STATUS_SUBMITTED:
                mJobStatusView.setVisibility(View.VISIBLE);
                mJobStatusView.setImageResource(R.drawable.ic_apply_status_submit);
                break;
            case ApplyStatusCode.STATUS_UNDER_EVALUATION:
                mJobStatusView.setVisibility(View.VISIBLE);
                mJobStatusView.setImageResource(R.drawable.ic_apply_status_evaluate);
                break;
            case ApplyStatusCode.STATUS_ON_HOLD:
                mJobStatusView.setVisibility(View.VISIBLE);
                mJobStatusView.setImageResource(R.drawable.ic_apply_status_evaluate);
                break;
            case ApplyStatusCode.STATUS_HIRED:
                mJobStatusView.setVisibility(View.VISIBLE);
                mJobStatusView.setImageResource(R.drawable.ic_apply_status_pass);
                break;
            case ApplyStatusCode.STATUS_REJECTED:
                mJobStatusView.setVisibility(View.VISIBLE);
                mJobStatusView.setImageResource(R.drawable.ic_apply_status_unpass);
                break;
            case ApplyStatusCode.STATUS_WITHDRAW:
                mJobStatusView.setVisibility(View.VISIBLE);
                mJobStatusView.setImageResource(R.drawable.ic_apply_status_withdraw);
                break;
            case ApplyStatusCode.STATUS_RECOMMEND:
                mJobStatusView.setVisibility(View.VISIBLE);
                mJobStatusView.setImageResource(R.drawable.ic_apply_status_recommend);
                break;
            default:
                mJobStatusView.setVisibility(View.GONE);
        }
        // Today's application count is read from preferences, with 0 when none is stored, and is
        // shown in the sub-text of both the un-submitted branch and the submitted branch.
        int todayApplication = GKPreferences.getInt("application_today", 0);
        if (ApplyStatusCode.STATUS_UN_SUBMIT == state) {
            mApplyBtn.setBackgroundColor(Color.parseColor("#5BBC5E"));
            mApplyBtn.setEnabled(true);
            mApplyText.setText("马上申请此岗位");
            mApplySubText.setText(
                    String.format("每天可申请5个岗位，已申请%d个", todayApplication));
            mApplyImage.setVisibility(View.VISIBLE);
            mRevokeBtn.setVisibility(View.GONE);
        } else {
            // Any state other than un-submitted hides the urgency badge and disables the button,
            // whatever updateInfo set before.
            mUrgencyView.setVisibility(View.INVISIBLE);
            mApplyBtn.setBackgroundColor(Color.parseColor("#DADADA"));
            mApplyBtn.setEnabled(false);
            if (ApplyStatusCode.STATUS_HIRED == state) {
                mApplyText.setText("您的申请已经通过");
                mApplySubText.setText("恭喜！");
                mApplyImage.setVisibility(View.VISIBLE);
                mRevokeBtn.setVisibility(View.GONE);
            } else if (ApplyStatusCode.STATUS_REJECTED == state) {
                mApplyText.setText("您的申请未通过");
                mApplySubText.setText("抱歉！");
                mApplyImage.setVisibility(View.VISIBLE);
                mRevokeBtn.setVisibility(View.GONE);
            } else if (ApplyStatusCode.STATUS_WITHDRAW == state) {
                mApplyText.setText("您已撤销该职位的申请");
                mApplySubText.setText("24小时后才能重新申请");
                mApplyImage.setVisibility(View.VISIBLE);
                mRevokeBtn.setVisibility(View.GONE);
            } else if (ApplyStatusCode.STATUS_RECOMMEND == state) {
                mApplyText.setText("您已被推荐到其他门店");
                mApplySubText.setText("此申请将在24小时后自动删除");
                mApplyImage.setVisibility(View.GONE);
                mRevokeBtn.setVisibility(View.GONE);
            } else {
                mApplyText.setText("您的申请已经提交！");
                mApplySubText.setText(
                        String.format("每天可申请5个岗位，已申请%d个", todayApplication));
                mApplyImage.setVisibility(View.GONE);
                mRevokeBtn.setVisibility(View.VISIBLE);
            }
        }
        // Hired and rejected are final, so they keep their texts. Every other state, including
        // already submitted ones, can have its button text replaced by a limit message.
        if (ApplyStatusCode.STATUS_HIRED != state && ApplyStatusCode.STATUS_REJECTED != state) {
            checkLimit();
        }
    }

    /**
     * Compares the stored daily and total counters, each defaulting to 0, with the limits in
     * Constants.CACHE. Reaching either limit disables the button. If both are reached, the
     * daily-limit message is shown because it is checked first. If neither is reached, nothing
     * changes.
     */
    private void checkLimit() {
        int totalApplication = GKPreferences.getInt("application_total", 0);
        int todayApplication = GKPreferences.getInt("application_today", 0);
        boolean isTotalLimit = (totalApplication >= Constants.CACHE.APPLICATION_LIMIT_TOTAL);
        boolean isDayLimit = (todayApplication >= Constants.CACHE.APPLICATION_LIMIT_TODAY);
        if (isDayLimit || isTotalLimit) {
            mApplyBtn.setBackgroundColor(Color.parseColor("#DADADA"));
            mApplyBtn.setEnabled(false);
            mApplySubText.setText("撤销不感兴趣的申请");
            mApplyImage.setVisibility(View.GONE);
            if (isDayLimit) {
                mApplyText.setText("今日新申请已经达到5次上限");
            } else if (isTotalLimit) {
                mApplyText.setText("进行中申请已达到25个上限");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseBtn) {
            close();
        } else if (v == mFavoriteBtn) {
            // By the time onClick runs, the CheckBox has already toggled, so isChecked gives the
            // new state. It is sent as 1 or 0 together with the job id as a string.
            EventBus.getDefault().post(new FavoriteEvent(mFavoriteBtn.isChecked() ? 1 : 0, mJobInfo.optString("id")));
        } else if (v == mShareBtn) {
            EventBus.getDefault().post(new WxShareEvent(mJobInfo));
        } else if (v == mApplyBtn) {
            checkLocation();
        } else if (v == mRevokeBtn) {
            showRevokeTips();
        } else if (v == mUserInfoTips) {
            gotoCompleteUserInfo(false);
        }
    }

    /**
     * Casts the parent to GKCardContainer, so the card must sit directly inside one. The close
     * button is hidden at once, and the card returns to compact state in the callback after the
     * container closes it.
     */
    public void close() {
        GKCardContainer parent = (GKCardContainer) getParent();
        parent.closeCard(new GKCardContainer.OnActionCallback() {
            @Override
            public void onAction() {
                setCardState(true);
            }
        });
        mCloseBtn.setVisibility(View.GONE);
    }

    /**
     * Warns just before the application that reaches a limit. The daily check comes first, so with
     * 4 today and 24 in total only the 4/5 dialog appears. At any other counts doApply runs
     * immediately. Only the confirm button continues to doApply.
     */
    private void showPreApplyLimitTips() {
        int totalApplication = GKPreferences.getInt("application_total", 0);
        int todayApplication = GKPreferences.getInt("application_today", 0);
        boolean todayTip = (todayApplication == 4);
        boolean totalTip = (totalApplication == 24);

        String title = null;
        String content = null;
        if (todayTip) {
            title = "4/5";
            content = "您今天已经新申请了4个岗位，提交本次申请后就达到每天新申请的上限了，确定要提交么？";
        } else if (totalTip) {
            title = "24/25";
            content = "您目前一共有24条进行中的申请，提交本次申请后就达到了累计进行中申请的上限了，确定要提交么？";
        } else {
            doApply();
            return;
        }

        SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.NORMAL_TYPE);
        dialog.setCancelable(true);
        dialog.showTitle(true);
        dialog.setConfirmText("确定");
        dialog.setCancelText("取消");
        dialog.showCancelButton(true);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                doApply();
            }
        });
        dialog.setTitleText(title);
        dialog.setContentText(content);
        dialog.show();
    }

    /**
     * Opens the revoke-reason screen with action_type 2 and this job's application id. The cast
     * means the view's context must be an Activity.
     */
    private void showRevokeTips() {
        Intent it = new Intent(getContext(), GKRevokeReasonPager.class);
        it.putExtra("action_type", 2);
        it.putExtra("application_id", mJobInfo.optString("application_id"));
        ((Activity)getContext()).startActivity(it);
    }

    /**
     * Compares the city id cached in ACache with the city id of the job's store. If no id is
     * cached, the check is skipped. If the store or city object is missing, the chained calls
     * throw, the error is caught and storeCityId stays null, which counts as a mismatch whenever a
     * cached id exists.
     */
    private void checkLocation() {
        String curCityId = ACache.get(getContext()).getAsString("tencent_id");
        String storeCityId = null;
        try {
            storeCityId = mJobInfo.optJSONObject("store").optJSONObject("city").optString("tencent_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (curCityId != null && !curCityId.equals(storeCityId)) {
            // Because the dialog cannot be cancelled, the user must choose: confirm continues to
            // applyConfirm, and the other button leaves the flow.
            SweetAlertDialog dialog = new SweetAlertDialog(getContext());
            dialog.setCancelable(false);
            dialog.showTitle(false);
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText("大人，您即将申请的岗位并不在您的城市哦，确定它是您的真爱吗？");
            dialog.setCancelText("放弃申请");
            dialog.setConfirmText("继续真爱");
            dialog.showCancelButton(true);
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    applyConfirm();
                }
            });
            dialog.show();
        } else {
            applyConfirm();
        }
    }

    /**
     * The hop between the location check and the limit warning.
     */
    private void applyConfirm() {
        showPreApplyLimitTips();
    }

    /**
     * A missing or empty token sends the user to the login screen with the job id, the
     * robot-interview flag and is_from_apply, and stops here. A logged-in user goes through
     * doNotifyMatches, and the apply event is posted only if that step did not stop the flow.
     */
    private void doApply() {
        boolean robotInterviewEnable = mJobInfo.optBoolean("robot_interview_enable", false);
        String token = GKPreferences.getString("token", "");
        if (GKUtils.isStringEmpty(token)) {
            Intent intent = new Intent(getContext(), GKLoginPager2.class);
            intent.putExtra("job_id", mJobInfo.optInt("id"));
            intent.putExtra("robot_interview_enable", robotInterviewEnable);
            intent.putExtra("is_from_apply", true);
            getContext().startActivity(intent);
        } else if (!doNotifyMatches()) {
            // A robot-interview job posts the chat username and job_id with the flag true. Any
            // other job posts only "job" with the flag false, so the event's second argument
            // always matches robotInterviewEnable.
            if (robotInterviewEnable) {
                Map<String, Object> params = new HashMap<>();
                params.put("im_username", GKPreferences.getString("ease_username", null));
                params.put("job_id", mJobInfo.optInt("id"));
                EventBus.getDefault().post(new UserApplyEvent(params, true));
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("job", mJobInfo.optInt("id"));
                EventBus.getDefault().post(new UserApplyEvent(params, false));
            }
        }
    }

    /**
     * 提示匹配信息，必要时终止申请流程
     * @return 是否终止申请流程
     */
    private boolean doNotifyMatches() {
        // Checks in priority order. Any not-matched requirement shows a dialog. Otherwise,
        // needs-completion items open the profile screen in apply mode. Otherwise, a job with
        // advanced times opens work-time selection. Returns true when one of these took over, and
        // doApply then posts nothing.
        boolean isInterrupted = false;
        if (!mNotMatchedResult.isEmpty()) {
            SweetAlertDialog dialog = new SweetAlertDialog(getContext());
            dialog.setConfirmText("确定");
            // With a null listener, confirming only closes the dialog. The health-certificate case
            // below is the only one that installs a listener that continues applying.
            dialog.setConfirmClickListener(null);

            String title = null;
            String content = null;
            // With several mismatches, each name is wrapped in 【】 and followed by "、", and
            // deleteCharAt removes the last separator. For example, A and B give "【A】、【B】". Their
            // order follows HashMap iteration.
            if (mNotMatchedResult.size() > 1) {
                title = "【不太理想】";
                StringBuilder data = new StringBuilder();
                data.append("感谢您提供了足够的信息，该工作要求的");
                Iterator<RequireItem> iterator = mNotMatchedResult.values().iterator();
                while (iterator.hasNext()) {
                    RequireItem item = iterator.next();
                    data.append(String.format("【%s】", item.name));
                    data.append("、");
                }
                data.deleteCharAt(data.length() - 1);
                data.append("与您的情况不太匹配。我们已经重新为您匹配了符合您条件的工作，请返回地图或列表页重新挑选。");
                content = data.toString();
            } else if (mNotMatchedResult.size() == 1) {
                RequireItem item = mNotMatchedResult.values().iterator().next();
                String name = item.name;
                // Matching is by substring and in this order, so a name containing several
                // keywords gets the first branch. A name matching none gets the general mismatch
                // text.
                if (name.contains("工作经验")) {
                    title = "【经验不足】";
                    content = String.format("该岗位要求【%s】，很遗憾【您的经验略有不足】，我们已经重新为您匹配更适合的工作，请返回地图或列表页重新挑选。", name);
                } else if (name.contains("健康证")) {
                    title = "【本地健康证】";
                    content = String.format("该岗位要求【%s】，面试通过后需要提供健康证才能办理入职手续。", name);
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            // Confirming here continues the application: it goes to work-time
                            // selection if the job uses it, and otherwise posts the apply request
                            // directly, the robot-interview one for a robot-interview job.
                            if (!checkNewTimeJob()) {
                                boolean robotInterviewEnable = mJobInfo.optBoolean("robot_interview_enable", false);
                                Map<String, Object> params = new HashMap<>();
                                if (robotInterviewEnable) {
                                    params.put("im_username", GKPreferences.getString("ease_username", null));
                                    params.put("job_id", mJobInfo.optInt("id"));
                                } else {
                                    params.put("job", mJobInfo.optInt("id"));
                                }
                                EventBus.getDefault().post(new UserApplyEvent(params, robotInterviewEnable));
                            }
                        }
                    });
                } else if (name.contains("驾驶")) {
                    title = "【驾照】";
                    content = String.format("该岗位要求【%s】，您考了驾照后可在个人信息页更新驾照信息。我们已经重新为您匹配了不要求驾照的工作，请返回地图或列表页重新挑选。", name);
                } else if (name.contains("户口")) {
                    title = "【本地户口】";
                    content = String.format("很遗憾您暂时不能提供【%s】，我们已经重新为您匹配了不要求本地户口的工作，请返回地图或列表页重新挑选。", name);
                } else {
                    title = "【不太理想】";
                    content = String.format("感谢您提供了足够的信息，该工作要求的【%s】与您的情况不太匹配。我们已经重新为您匹配了符合您条件的工作，请返回地图或列表页重新挑选。", name);
                }
            }

            dialog.setTitleText(title);
            dialog.setContentText(content);
            dialog.show();
            // Every not-matched path counts as interrupted here, including the health-certificate
            // one, whose confirm listener then continues applying separately.
            isInterrupted = true;
        } else if (!mNeedCompleteResult.isEmpty()) {
            gotoCompleteUserInfo(true);
            isInterrupted = true;
        } else {
            isInterrupted = checkNewTimeJob();
        }
        return isInterrupted;
    }

    /**
     * Returns true, after opening the work-time screen, only when the job has a non-empty
     * "advanced_recruitment_requirement" array. An absent or empty array lets the apply continue.
     */
    private boolean checkNewTimeJob() {
        boolean isInterrupted = false;
        JSONArray newTime = mJobInfo.optJSONArray("advanced_recruitment_requirement");
        if (newTime != null && newTime.length() > 0) {
            gotoApplyWorkTime();
            isInterrupted = true;
        }
        return isInterrupted;
    }

    /**
     * Sends the job id, the needs-completion map as an extra, and whether this is part of
     * applying. The cast requires an Activity context.
     */
    private void gotoCompleteUserInfo(boolean isApply) {
        Intent it = new Intent(getContext(), GKUserInfoCompletePager.class);
        it.putExtra("param_is_apply", isApply);
        it.putExtra("select_job_id", mJobInfo.optInt("id"));
        it.putExtra("param_need_matches", mNeedCompleteResult);
        ((Activity)getContext()).startActivity(it);
    }

    /**
     * optString on a JSONArray value returns its JSON text, so the screen receives the raw array
     * as a string along with the job id.
     */
    private void gotoApplyWorkTime() {
        Intent it = new Intent(getContext(), GKUserWorkTimePager.class);
        it.putExtra("select_job_id", mJobInfo.optInt("id"));
        it.putExtra("select_work_time", mJobInfo.optString("advanced_recruitment_requirement"));
        ((Activity)getContext()).startActivity(it);
    }

    public boolean isCardState() {
        return isCardState;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * Full state shows the close button and hides the mask so the content underneath can be
     * touched. Compact state does the reverse. Either way the scroll returns to the top, so a
     * reopened card starts at its header.
     */
    public void setCardState(boolean isCard) {
        if (!isCard) {
            mCloseBtn.setVisibility(View.VISIBLE);
            mMashView.setVisibility(View.INVISIBLE);
        } else {
            mCloseBtn.setVisibility(View.GONE);
            mMashView.setVisibility(View.VISIBLE);
        }
        mScrollView.scrollTo(0, 0);
        isCardState = isCard;
    }

    /**
     * Sets the mask's background to any colour; setMaskAlpha below only ever sets black.
     */
    public void setMaskColor(int color) {
        mMashView.setBackgroundColor(color);
    }

    /**
     * The container reference and the EventBus registration both start here. They are paired with
     * the unregister on detach, so onEvent is delivered only while the card is on screen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mContainer = (GKCardContainer) getParent();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public int getMaskAlpha() {
        return maskAlpha;
    }

    /**
     * Only the alpha changes, and the colour stays black. For example, 128 gives roughly
     * half-transparent black, and 0 gives a fully clear mask.
     */
    public void setMaskAlpha(int maskAlpha) {
        this.maskAlpha = maskAlpha;
        setMaskColor(Color.argb(maskAlpha, 0, 0, 0));
    }

    /**
     * Handles profile-sync results for this card's job only. Each needs-completion item whose
     * profile value at item.key is 0 moves to not-matched. Every item is then removed, including
     * those absent from the profile, which read as -1. For example, with X at k1 and Y at k2, the
     * profile {k1:0, k2:1} moves X and drops Y.
     */
    public void onEvent(SyncJobEvent event) {
        if (event.jobId == mJobInfo.optInt("id")) {
            JSONObject profile = event.profile;
            Iterator<RequireItem> iterator = mNeedCompleteResult.values().iterator();
            while (iterator.hasNext()) {
                RequireItem item = iterator.next();
                int itemStatus = profile.optInt(item.key, -1);
                if (itemStatus == 0) {
                    mNotMatchedResult.put(item.name, item);
                }
                // Removing through the iterator is what allows the map to change while it is being
                // iterated. After the loop the map is empty, which also explains why the tip is
                // hidden unconditionally.
                iterator.remove();
            }
            mUserInfoTips.setVisibility(GONE);
            mRequireChoiceAdapter.notifyDataSetChanged();
            // Resumes applying when the sync came from the apply flow. doApply now sees the
            // updated maps, so a newly not-matched item brings up its dialog.
            if (event.isApply) {
                doApply();
            }
        }
    }

    /**
     * Shows each other requirement as a plain text row, with no status colouring.
     */
    private static class RequireOtherAdapter extends CommonAdapter<String> {

        public RequireOtherAdapter(Context context, List<String> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void convert(CommonViewHolder holder, int position, String data) {
            holder.setText(R.id.item_text, data);
        }
    }

    /**
     * Colours the choice chips by match result, reading the two maps it is given by reference.
     * setMatchResult must be called before the first row is bound, because convert calls
     * containsKey on both maps.
     */
    private static class RequireChoiceAdapter extends CommonAdapter<String> {
        private Map<String, RequireItem> notMatchedResult;
        private Map<String, RequireItem> needCompleteResult;

        public void setMatchResult(Map<String, RequireItem> pNotMatchedResult,
                                   Map<String, RequireItem> pNeedCompleteResult) {
            this.notMatchedResult = pNotMatchedResult;
            this.needCompleteResult = pNeedCompleteResult;
        }

        public RequireChoiceAdapter(Context context, List<String> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void convert(CommonViewHolder holder, int position, String data) {
            holder.setText(R.id.item_text, data);
            // The not-matched map is checked first, so a name present in both maps gets the red
            // delete style.
            if (notMatchedResult.containsKey(data)) {
                holder.setVisibility(R.id.item_icon, View.VISIBLE);
                holder.setBackgroundResource(R.id.item_layout, R.drawable.position_requirement_item_red_bg);
                holder.setTextColor(R.id.item_text, Color.parseColor("#4A4A4A"));
                holder.setBackgroundColor(R.id.item_indicator, Color.parseColor("#4A4A4A"));
                holder.setImageRes(R.id.item_icon, R.drawable.ic_status_delete);
            } else if (needCompleteResult.containsKey(data)) {
                holder.setVisibility(R.id.item_icon, View.VISIBLE);
                holder.setBackgroundResource(R.id.item_layout, R.drawable.position_requirement_item_yellow_bg);
                holder.setTextColor(R.id.item_text, Color.parseColor("#4A4A4A"));
                holder.setBackgroundColor(R.id.item_indicator, Color.parseColor("#4A4A4A"));
                holder.setImageRes(R.id.item_icon, R.drawable.ic_status_question);
            } else {
                holder.setBackgroundColor(R.id.item_layout, Color.WHITE);
                holder.setTextColor(R.id.item_text, Color.parseColor("#979797"));
                holder.setBackgroundColor(R.id.item_indicator, Color.parseColor("#cfcfcf"));
                holder.setVisibility(R.id.item_icon, View.GONE);
            }

        }
    }

    /**
     * Shows one description line per row.
     */
    private static class DescListAdapter extends CommonAdapter<String> {

        public DescListAdapter(Context context, List<String> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void convert(CommonViewHolder holder, int position, String data) {
            holder.setText(R.id.item_text, data);
        }
    }

    /**
     * Renders two row kinds. Simple items from the older time format use the description layout
     * and show only the title. Full items show title, content and extra, and hide each one that is
     * empty. VIEW_TYPE is indexed by getItemViewType, so the two must stay in the same order.
     */
    private static class TimeListExAdapter extends BaseAdapter {
        private static final int VIEW_TYPE[] = {R.layout.gk_layout_job_description_item, R.layout.gk_layout_job_time_item_full};
        private Context mContext;
        private List<TimeItem> mDataList;

        public TimeListExAdapter(Context context, List<TimeItem> dataList) {
            mContext = context;
            mDataList = dataList;
        }

        @Override
        public int getCount() {
            // The null check lets the adapter report zero rows without a list, though this card
            // always passes its own list.
            return (mDataList == null) ? 0 : mDataList.size();
        }

        @Override
        public TimeItem getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // A new row is inflated on every call instead of reusing convertView, which is why the
            // ViewHolder lint warning is suppressed. It also means the gap line needs no
            // resetting.
            View view =  LayoutInflater.from(mContext).inflate(VIEW_TYPE[type], parent, false);
            TimeItem item = getItem(position);
            if (type == 0) {
                TextView label = (TextView) view.findViewById(R.id.item_text);
                label.setText(item.getTitle());
            } else {
                TextView titleTv = (TextView) view.findViewById(R.id.item_title);
                String title = item.getTitle();
                if (GKUtils.isStringEmpty(title)) {
                    titleTv.setVisibility(View.GONE);
                } else {
                    titleTv.setText(title);
                    titleTv.setVisibility(View.VISIBLE);
                }
                TextView contentTv = (TextView) view.findViewById(R.id.item_content);
                String content = item.getContent();
                if (GKUtils.isStringEmpty(content)) {
                    contentTv.setVisibility(View.GONE);
                } else {
                    contentTv.setText(content);
                    contentTv.setVisibility(View.VISIBLE);
                }
                TextView extraTv = (TextView) view.findViewById(R.id.item_extra);
                String extra = item.getExtra();
                if (GKUtils.isStringEmpty(extra)) {
                    extraTv.setVisibility(View.GONE);
                } else {
                    extraTv.setText(extra);
                    extraTv.setVisibility(View.VISIBLE);
                }
                View gap = view.findViewById(R.id.gap_line);
                // The first full row hides its top gap line so that gaps appear only between rows.
                if (position == 0) {
                    gap.setVisibility(View.GONE);
                }
            }
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            // The row type comes from the item itself: 0 for simple items and 1 for full ones,
            // matching the two layouts and the count of 2 below.
            return getItem(position).isSimple() ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }

    /**
     * Each grid position stands for category position+1. mCategory holds the selected category as
     * a string, or null before any selection, in which case no indicator is shown.
     */
    private static class BenefitCategoryAdapter extends CommonAdapter<List<String>> {
        private String mCategory;

        public BenefitCategoryAdapter(Context context, List<List<String>> list, int layoutId) {
            super(context, list, layoutId);
        }

        public void setCategory(String category) {
            this.mCategory = category;
        }

        @Override
        public void convert(CommonViewHolder holder, int position, List<String> data) {
            // Counts the non-empty names. The badge appears only for two or more, so ["a","","b"]
            // shows "2" while ["a"] shows no badge.
            int count = 0;
            for (int i = 0; i < data.size(); i++) {
                if (!TextUtils.isEmpty(data.get(i))) {
                    count += 1;
                }
            }
            if (String.valueOf(position + 1).equals(mCategory)) {//选择
                holder.setVisibility(R.id.category_view, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.category_view, View.INVISIBLE);
            }
            if (count > 1) {
                holder.setText(R.id.count_label, String.valueOf(count));
                holder.setVisibility(R.id.count_label, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.count_label, View.GONE);
            }
            // The icon is looked up by a resource name built from the category. Position 0 gives
            // "ic_benefit_category_1", or "ic_benefit_category_1_disable" when the category has no
            // entries. If the returned id is not positive, the icon is left as it was.
            String resourceName = String.format("ic_benefit_category_%d", position + 1);
            if (data.size() == 0) {
                resourceName = resourceName + "_disable";
            }
            ImageView categoryIcon = (ImageView) holder.getView(R.id.category_icon);
            int resourceId = GKUtils.getDrawableResource(mContext, resourceName);
            if (resourceId > 0) {
                Drawable drawable = mContext.getResources().getDrawable(resourceId);
                categoryIcon.setImageDrawable(drawable);
            }
        }
    }
}
