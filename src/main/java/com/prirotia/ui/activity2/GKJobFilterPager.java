/*
 * Edits a job search filter in a full-window activity and hands the edited FilterItem back to the
 * caller. onCreate reads a list/map mode and the filter from the intent, draws the current choices
 * from ACache entries keyed by city id, then requests trading areas (list mode only) and brands,
 * whose answers redraw the screen and refresh those cache entries. Choices live in mSortPos,
 * mMoneyPos, mAreasSelected, mBrandSelected and the two check boxes; mFilterData is written only
 * on Done, so the revoke bar can restore the starting state by calling showDatas again.
 */
package com.prirotia.ui.activity2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.prirotia.app.Constants;
import com.prirotia.entity.FilterItem;
import com.prirotia.entity.SelectItem;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.ImageUtils;
import com.prirotia.view.TextWrapView;
import com.gikoo5lib.listview.CommonAdapter;
import com.gikoo5lib.listview.CommonViewHolder;
import com.gikoo5lib.material.dialog.SweetCustomDialog;
import com.hyphenate.easeui.cache.ACache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 职位筛选页 */
public class GKJobFilterPager extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Intent extra key under which the edited FilterItem is returned to the caller, together with
     * RESULT_OK, when Done is tapped.
     */
    public static final String FILTER_RESULT_DATA = "filter_result_data";

    /**
     * Value of the "filter_type" extra that shows every section (sort, salary, trading areas, job
     * type, brands); it is also the default when the extra is absent.
     */
    public static final int FILTER_TYPE_LIST = 0;

    /**
     * Any filter_type other than FILTER_TYPE_LIST hides the sort, salary and area sections, skips
     * the area request and leaves those FilterItem fields untouched on Done.
     */
    public static final int FILTER_TYPE_MAP = 1;

    public static final int FILTER_REQUEST_CODE = 0x11;

    private EditText mMoneyEdt;

    /**
     * The three sort options in layout order; a view's index in this list is the sort position
     * stored in mSortPos.
     */
    private ArrayList<TextView> mSortList = new ArrayList<TextView>();

    private CheckBox mFullJobBtn;

    private CheckBox mPartJobBtn;

    private GridView mGridView;

    private View mRevokeBar;

    /**
     * Brand rows shown by the grid; this same list object is handed to BrandAdapter in initViews,
     * so updateBrandsInfo refills it in place and then notifies the adapter.
     */
    private List<SelectItem> mBrandList = new ArrayList<SelectItem>();

    /**
     * Ids of ticked brands as strings; joined with commas into the FilterItem brand ids on Done.
     */
    private List<String> mBrandSelected = new ArrayList<String>();

    /**
     * Ids of ticked trading areas, compared with each area's "id" string and with the view tags
     * read in AreaItemClick.
     */
    private List<String> mAreasSelected = new ArrayList<String>();

    private BrandAdapter mBrandAdapter;

    private View mEmptyView;

    /**
     * Index into mSortList of the highlighted sort option; turned into a sort type by getSortType
     * on Done.
     */
    private int mSortPos = 0;

    /**
     * Index into mMoneyTypeArray for the salary unit; the FilterItem salary type is this plus one,
     * so the starting 2 (元/日) means type 3.
     */
    private int mMoneyPos = 2;

    private TextView mMoneyTypeTv;

    /**
     * Salary unit labels indexed by mMoneyPos; FilterItem salary types 1, 2 and 3 map to indexes
     * 0, 1 and 2.
     */
    private String[] mMoneyTypeArray = {"元/时", "元/月", "元/日"};

    private ACache mACache;

    private LayoutInflater mInflate;

    private ArrayList<View> mFamosLayouts = new ArrayList<View>();

    private LinearLayout mFamousContain;

    private TextWrapView mFamousGroup;

    private TextView mDone;

    private TextView mBrandReset;

    private TextView mAreaReset;

    private ImageView mMoneyDelete;

    private LinearLayout mMoneyChooseLayout;

    /**
     * Filter being edited; left unchanged until Done so that showDatas can redraw the starting
     * choices after a revoke.
     */
    private FilterItem mFilterData;

    private int mFilterType;

    /**
     * Cache keys built in initDatas as a fixed prefix plus the city id, so each city's areas and
     * brands are cached separately.
     */
    private String mAreaKey;

    private String mBrandKey;

    private LinearLayout mFamousLayout;

    private LinearLayout mBrandLayout;

    /**
     * True once any choice has changed since opening or since the last revoke; lets checkChanged
     * show the revoke bar only on the first change.
     */
    private boolean isChanged = false;

    /**
     * One listener shared by every area label; it reads the area id from the tapped view's tag.
     */
    private AreaItemClick mAreaItemClick;

    private int mAreaNormalBg;

    private int mAreaSelectedBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_job_filter_pager);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mACache = ACache.get(this);
        mInflate = LayoutInflater.from(this);
        mFilterType = getIntent().getIntExtra("filter_type", FILTER_TYPE_LIST);
        mFilterData = (FilterItem) getIntent().getSerializableExtra("filter_extra");

        // Views must exist before initDatas because showDatas writes into them; initDatas must run
        // before the requests because it builds the cache keys and makes sure mFilterData is
        // non-null for the city id used in the URLs.
        initViews();
        initDatas();

        if (mFilterType == FILTER_TYPE_LIST) {
            getAreasData();// 列表模式显示商圈，否则不显示
        }

        // Brands are requested in both modes; a failed request leaves whatever the cache showed.
        getBrandDatas();
    }

    private void initViews() {

        mAreaItemClick = new AreaItemClick();

        // Drawables for unselected and selected area labels, applied by updateAreasInfo and
        // AreaItemClick.
        mAreaNormalBg = R.drawable.ic_filter_area_item_bg_normal;
        mAreaSelectedBg = R.drawable.ic_filter_area_item_bg_selected;

        mRevokeBar = findViewById(R.id.revoke_bar);
        mRevokeBar.setOnClickListener(this);

        mEmptyView = findViewById(R.id.empty_view);
        mEmptyView.setOnClickListener(this);

        mFamousGroup = (TextWrapView) findViewById(R.id.view_text_wrap);
        mMoneyTypeTv = (TextView) findViewById(R.id.tv_money_type_set);
        mDone = (TextView) findViewById(R.id.tv_done);
        mBrandReset = (TextView) findViewById(R.id.tv_grand_reset);
        mAreaReset = (TextView) findViewById(R.id.tv_area_reset);
        mMoneyDelete = (ImageView) findViewById(R.id.tv_money_delete);
        mMoneyChooseLayout = (LinearLayout) findViewById(R.id.ll_money_type);

        mFamousLayout = (LinearLayout) findViewById(R.id.ll_famous_layout);
        mFamousContain = (LinearLayout) findViewById(R.id.ll_famous_contain);
        mBrandLayout = (LinearLayout) findViewById(R.id.ll_brand_layout);

        mDone.setOnClickListener(this);
        mBrandReset.setOnClickListener(this);
        mAreaReset.setOnClickListener(this);
        mMoneyChooseLayout.setOnClickListener(this);
        mMoneyDelete.setOnClickListener(this);

        mMoneyEdt = (EditText) findViewById(R.id.edt_money);

        mSortList.add((TextView) findViewById(R.id.filter_sort_1));
        mSortList.add((TextView) findViewById(R.id.filter_sort_2));
        mSortList.add((TextView) findViewById(R.id.filter_sort_3));

        for (int i = 0; i < mSortList.size(); i++) {
            mSortList.get(i).setOnClickListener(this);
        }

        mPartJobBtn = (CheckBox) findViewById(R.id.filter_type_1);
        mFullJobBtn = (CheckBox) findViewById(R.id.filter_type_2);
        mPartJobBtn.setOnClickListener(this);
        mFullJobBtn.setOnClickListener(this);

        mGridView = (GridView) findViewById(R.id.grand_gridview);
        mBrandAdapter = new BrandAdapter(this, mBrandList, R.layout.gk_brand_filter_item);
        mGridView.setAdapter(mBrandAdapter);
        mGridView.setOnItemClickListener(this);

        // Map mode hides the sort, salary and area sections; their widgets are still set up but
        // never read back on Done.
        if (mFilterType != FILTER_TYPE_LIST) {
            findViewById(R.id.sort_title_layout).setVisibility(View.GONE);
            findViewById(R.id.sort_content_layout).setVisibility(View.GONE);
            findViewById(R.id.salary_title_layout).setVisibility(View.GONE);
            findViewById(R.id.salary_content_layout).setVisibility(View.GONE);

            mFamousLayout.setVisibility(View.GONE);
            mFamousContain.setVisibility(View.GONE);
        }

        mGridView.setFocusable(false);
    }

    private void initDatas() {
        // A missing "filter_extra" starts from an empty FilterItem, so later reads of mFilterData
        // need no null checks.
        if (mFilterData == null) {
            mFilterData = new FilterItem();
        }
        Log.e("mFilterData", "" + mFilterData);

        mBrandKey = "BRAND_DATAS_" + mFilterData.getCityId();
        mAreaKey = "AREA_DATAS_" + mFilterData.getCityId();

        showDatas();
    }

    /**
     * Copies mFilterData into the widgets and selection lists, then draws areas and brands from
     * the cache only; network data arrives later through the request callbacks. Any exception
     * silently aborts the remaining steps, e.g. a salary type outside 1 to 3 makes the unit lookup
     * throw and leaves job type and brands as they were.
     */
    private void showDatas() {
        try {
            if (mFilterType == FILTER_TYPE_LIST) {
                // A negative sort type skips the highlight step, and mSortPos keeps its current
                // value.
                if (mFilterData.getSortType() >= 0) {
                    setSortPos(getSortPosition(mFilterData.getSortType()));
                }

                mMoneyEdt.setText(mFilterData.getSalaryValue());
                // Salary type 2 gives position 1, so the label shows 元/月.
                int moneyPos = getMoneyPosition(mFilterData.getSalaryType());
                mMoneyTypeTv.setText(mMoneyTypeArray[moneyPos]);
                mMoneyPos = moneyPos;

                // 商圈选中项
                mAreasSelected.clear();
                if (!TextUtils.isEmpty(mFilterData.getTradingArea())) {
                    // The stored areas are comma separated, e.g. "3,7" becomes the ids "3" and
                    // "7".
                    String[] areasSelectedArray = mFilterData.getTradingArea().split(",");
                    if (areasSelectedArray.length > 0) {
                        mAreasSelected.addAll(Arrays.asList(areasSelectedArray));
                    }
                }

                // 显示商圈
                JSONArray result = mACache.getAsJSONArray(mAreaKey);
                updateAreasInfo(result);
            }

            // Both boxes are cleared first so a revoke also unticks a box the user ticked; "2"
            // ticks mPartJobBtn, "1" ticks mFullJobBtn, and any other value leaves both clear.
            mPartJobBtn.setChecked(false);
            mFullJobBtn.setChecked(false);

            if ("2".equals(mFilterData.getPositionType())) {
                mPartJobBtn.setChecked(true);
            } else if ("1".equals(mFilterData.getPositionType())) {
                mFullJobBtn.setChecked(true);
            }

            // 品牌选中项
            mBrandSelected.clear();
            if (!TextUtils.isEmpty(mFilterData.getBrandIds())) {
                String[] brandsSelectedArray = mFilterData.getBrandIds().split(",");
                if (brandsSelectedArray.length > 0) {
                    mBrandSelected.addAll(Arrays.asList(brandsSelectedArray));
                }
            }

            // 显示品牌信息
            JSONArray cacheArray = mACache.getAsJSONArray(mBrandKey);
            updateBrandsInfo(cacheArray);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds every area label from the array, so it also repaints after a reset or revoke. Each
     * label shows "title", is tagged with its "id" string and gets the selected background when
     * that id is in mAreasSelected. A null or empty array hides both area containers; entries that
     * are not objects are skipped.
     */
    private void updateAreasInfo(JSONArray result) {
        mFamosLayouts.clear();
        mFamousGroup.removeAllViews();

        if (result != null && result.length() > 0) {
            mFamousLayout.setVisibility(View.VISIBLE);
            mFamousContain.setVisibility(View.VISIBLE);
            for (int i = 0; i < result.length(); i++) {
                JSONObject jsonObject = result.optJSONObject(i);
                if (jsonObject != null) {
                    ViewGroup ll = (ViewGroup) mInflate.inflate(R.layout.lable_textview,
                            mFamousContain, false);
                    TextView textView = (TextView) ll.findViewById(R.id.tv_item);
                    textView.setText(jsonObject.optString("title"));

                    String id = jsonObject.optString("id");
                    if (mAreasSelected.contains(id)) {
                        textView.setBackgroundResource(mAreaSelectedBg);
                    } else {
                        textView.setBackgroundResource(mAreaNormalBg);
                    }

                    textView.setTag(id);
                    textView.setOnClickListener(mAreaItemClick);
                    mFamousGroup.addView(ll);
                    mFamosLayouts.add(ll);
                }
            }
        } else {
            mFamousLayout.setVisibility(View.GONE);
            mFamousContain.setVisibility(View.GONE);
        }
    }

    /**
     * Refills mBrandList with one SelectItem per entry built from "id", "name" and "logo" and
     * shows the brand section, or hides it for a null or empty array. The adapter is notified in
     * both cases so the grid does not keep stale rows.
     */
    private void updateBrandsInfo(JSONArray result) {
        mBrandList.clear();

        if (result != null && result.length() > 0) {
            mBrandLayout.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.VISIBLE);

            for (int i = 0; i < result.length(); i++) {
                JSONObject item = result.optJSONObject(i);
                mBrandList.add(new SelectItem(item.optString("id"), item.optString("name"), item.optString("logo")));
            }
        } else {
            mBrandLayout.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
        }

        mBrandAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the city's trading areas; on a non-null answer the "results" array is drawn and then
     * stored under mAreaKey, so the next open for that city starts from it. Failures are ignored
     * and leave the cached labels in place.
     */
    private void getAreasData() {
        GKHttpApi.getInstance().get(this, String.format(GKApi.GET_FAMOUS_AREA, mFilterData.getCityId()),
                mAreaKey, new OnJsonHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            JSONArray results = response.optJSONArray("results");
                            updateAreasInfo(results);
                            mACache.put(mAreaKey, results);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error, boolean isTokenExpired) {
                    }
                });

    }

    /**
     * Same flow as getAreasData for the brand list, cached under mBrandKey.
     */
    private void getBrandDatas() {
        GKHttpApi.getInstance().get(this, String.format(GKApi.GET_BRAND_LIST, mFilterData.getCityId()),
                mBrandKey, new OnJsonHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            JSONArray result = response.optJSONArray("results");
                            updateBrandsInfo(result);
                            mACache.put(mBrandKey, result);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error, boolean isTokenExpired) {
                    }
                });

    }

    /**
     * Position 0 stands for Constants.SORT.TYPE_DEFAULT and every other type is shifted up one,
     * e.g. a non-default type 1 gives position 2; getSortType reverses this, position 2 giving 1.
     */
    private int getSortPosition(int sortType) {
        return sortType == Constants.SORT.TYPE_DEFAULT ? 0 : sortType + 1;
    }

    private int getSortType(int sortPosition) {
        return sortPosition == 0 ? Constants.SORT.TYPE_DEFAULT : sortPosition - 1;
    }

    /**
     * Salary type to index in mMoneyTypeArray and back: type 1 is index 0 (元/时), type 3 is index 2
     * (元/日).
     */
    private int getMoneyPosition(int moneyType) {
        return moneyType - 1;
    }

    private int getMoneyType(int moneyPosition) {
        return moneyPosition + 1;
    }

    @Override
    public void onBackPressed() {
        // Closes with a slide-out animation; the empty area and Done also close through here, Done
        // after setting its result.
        finish();
        overridePendingTransition(0, R.anim.translate_right_out);
    }

    @Override
    public void onClick(View v) {
        if (v == mEmptyView) {
            onBackPressed();
        } else if (v == mPartJobBtn) {
            // The two job type boxes form an either-or choice that may also be left empty: ticking
            // one clears the other, unticking leaves both clear.
            if (mPartJobBtn.isChecked()) {
                mFullJobBtn.setChecked(false);
            }
            checkChanged();
        } else if (v == mFullJobBtn) {
            if (mFullJobBtn.isChecked()) {
                mPartJobBtn.setChecked(false);
            }
            checkChanged();
        } else if (v == mDone) {
            // Only list mode writes sort, salary and areas back, since those sections are hidden
            // in map mode. The salary text is stored as typed, possibly empty.
            if (mFilterType == FILTER_TYPE_LIST) {
                mFilterData.setSortType(getSortType(mSortPos));
                mFilterData.setSalaryType(getMoneyType(mMoneyPos));
                mFilterData.setSalaryValue(mMoneyEdt.getText().toString());
                mFilterData.setTradingArea(GKUtils.convertList2String(mAreasSelected, ","));
            }

            // mPartJobBtn is checked first, so it gives "2" if both were ticked; neither ticked
            // gives an empty type.
            String jobType = "";
            if (mPartJobBtn.isChecked()) {
                jobType += "2";
            } else if (mFullJobBtn.isChecked()) {
                jobType += "1";
            }
            mFilterData.setPositionType(jobType);

            mFilterData.setBrandIds(GKUtils.convertList2String(mBrandSelected, ","));

            // set数据返回
            Intent intent = new Intent();
            intent.putExtra(FILTER_RESULT_DATA, mFilterData);
            setResult(RESULT_OK, intent);

            onBackPressed();

        } else if (v == mMoneyDelete) {
            mMoneyEdt.setText("");
            checkChanged();
        } else if (v == mBrandReset) {
            mBrandSelected.clear();
            // Notifying the adapter redraws every brand's tick against the now empty list.
            mBrandAdapter.notifyDataSetChanged();
            checkChanged();
        } else if (v == mAreaReset) {
            mAreasSelected.clear();
            // Area labels hold their own backgrounds, so they are rebuilt from the cached array to
            // clear the highlights.
            JSONArray result = mACache.getAsJSONArray(mAreaKey);
            updateAreasInfo(result);
            checkChanged();
        } else if (v == mMoneyChooseLayout) {
            showMoneyTypeDialog();
        } else if (v == mRevokeBar) {
            // Drops all unsaved edits: showDatas reloads every choice from mFilterData, which has
            // not been written since the screen opened.
            mRevokeBar.setVisibility(View.GONE);
            isChanged = false;
            showDatas();
        } else {
            // Any other view is one of the sort options; its index becomes the sort position.
            for (int i = 0; i < mSortList.size(); i++) {
                if (v == mSortList.get(i)) {
                    setSortPos(i);
                    checkChanged();
                    break;
                }
            }
        }
    }

    /**
     * Shows a dialog with three unit choices; each sets mMoneyPos (month 1, day 2, hour 0),
     * updates the label and closes the dialog.
     */
    private void showMoneyTypeDialog() {
        View headView = LayoutInflater.from(this).inflate(R.layout.gk_money_type_dialog, null);
        final SweetCustomDialog dialog = new SweetCustomDialog(this, headView);
        dialog.show();
        TextView type_month = (TextView) headView.findViewById(R.id.type_month);
        TextView type_day = (TextView) headView.findViewById(R.id.type_day);
        TextView type_hour = (TextView) headView.findViewById(R.id.type_hour);

        type_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mMoneyPos = 1;
                mMoneyTypeTv.setText(mMoneyTypeArray[mMoneyPos]);
                checkChanged();
            }
        });
        type_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mMoneyPos = 2;
                mMoneyTypeTv.setText(mMoneyTypeArray[mMoneyPos]);
                checkChanged();
            }
        });
        type_hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mMoneyPos = 0;
                mMoneyTypeTv.setText(mMoneyTypeArray[mMoneyPos]);
                checkChanged();
            }
        });

    }

    /**
     * Highlights the option at pos in green with white text and resets the others; a pos outside 0
     * to 2 highlights none but is still stored.
     */
    private void setSortPos(int pos) {
        for (int j = 0; j < mSortList.size(); j++) {
            if (j == pos) {
                mSortList.get(j).setBackgroundResource(R.drawable.ic_filter_choose_green);
                mSortList.get(j).setTextColor(Color.WHITE);
            } else {
                mSortList.get(j).setBackgroundResource(R.drawable.ic_filter_choose_normal_bg);
                mSortList.get(j).setTextColor(Color.BLACK);
            }
        }
        mSortPos = pos;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Tapping a brand toggles its id in mBrandSelected; rows with an empty id are ignored.
        String brandId = mBrandAdapter.getItem(position).getId();

        if (!TextUtils.isEmpty(brandId)) {
            if (mBrandSelected.contains(brandId)) {
                mBrandSelected.remove(brandId);
            } else {
                mBrandSelected.add(brandId);
            }

            mBrandAdapter.notifyDataSetChanged();
            checkChanged();
        }

    }

    /**
     * Grid adapter for brand rows; it reads mBrandSelected directly, so any change to that list
     * only shows after notifyDataSetChanged.
     */
    private class BrandAdapter extends CommonAdapter<SelectItem> {

        DisplayImageOptions displayImageOptions = ImageUtils.getDefaultOptionsBuilder().build();

        public BrandAdapter(Context context, List<SelectItem> list, int layoutId) {
            super(context, list, layoutId);

        }

        @Override
        public void convert(CommonViewHolder holder, int position, SelectItem data) {
            ImageView img = holder.getView(R.id.choose_img);
            // Both branches set visibility because a row view can be reused for a different brand.
            if (mBrandSelected.contains(data.getId())) {
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.GONE);
            }

            holder.setText(R.id.brand_name, data.getLabel());

             ImageView breanLogo = holder.getView(R.id.brand_logo);
             // The logo URL is the item's cover, filled from the "logo" field in updateBrandsInfo.
             ImageLoader.getInstance().displayImage(data.getCover(), breanLogo, displayImageOptions);
        }
    }

    /**
     * Shows the revoke bar on the first edit only; a revoke resets isChanged so the next edit
     * shows it again.
     */
    private void checkChanged() {
        if (!isChanged) {
            mRevokeBar.setVisibility(View.VISIBLE);
            isChanged = true;
        }
    }

    /**
     * Toggles one area in mAreasSelected and repaints only the tapped label instead of rebuilding
     * the whole list.
     */
    private class AreaItemClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String id = (String) v.getTag();

            if (mAreasSelected.contains(id)) {
                mAreasSelected.remove(id);
                v.setBackgroundResource(mAreaNormalBg);
            } else {
                mAreasSelected.add(id);
                v.setBackgroundResource(mAreaSelectedBg);
            }

            checkChanged();
        }

    }

}
