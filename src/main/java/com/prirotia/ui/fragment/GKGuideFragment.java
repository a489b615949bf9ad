/*
 * Shows one page of the first-run guide: a full image and, on the final page only, an enter
 * button. newInstance stores the image resource and last-page flag as arguments, onCreate reads
 * them back, and onViewCreated wires the views and animations. Pressing enter plays an exit
 * animation, and its end clears the "show_guide" preference, opens the login screen and closes the
 * host activity.
 */
package com.prirotia.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.prirotia.R;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.ui.activity.GKLoginPager2;

public class GKGuideFragment extends Fragment implements View.OnClickListener {

    private static final String PARAM_IMG_RES = "image_res";
    private static final String PARAM_IS_LAST_PAGE = "is_last";

    private int mImgRes;
    private boolean isLast;
    private ImageView mImageView;
    private View mEnterBtn;

    private Animation mOutAnim;
    private Animation mEnterAnim;

    /**
     * Arguments are used instead of constructor fields so the values survive the fragment being
     * recreated by the system.
     */
    public static GKGuideFragment newInstance(int imgRes, boolean isLast) {
        GKGuideFragment fragment = new GKGuideFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_IMG_RES, imgRes);
        args.putBoolean(PARAM_IS_LAST_PAGE, isLast);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the image resource stays 0 and the page is treated as not last.
        if (args != null) {
            mImgRes = args.getInt(PARAM_IMG_RES);
            isLast = args.getBoolean(PARAM_IS_LAST_PAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters from the XML are not
        // applied.
        return inflater.inflate(R.layout.gk_layout_guide, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initDatas();
    }

    /**
     * Uses getView(), so it must run after onCreateView has returned, as it does from
     * onViewCreated.
     */
    private void initViews() {
        mImageView = (ImageView) getView().findViewById(R.id.img_view);
        mEnterBtn = getView().findViewById(R.id.enter_btn);
        mEnterBtn.setOnClickListener(this);
    }

    private void initDatas() {
        mEnterAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.guide_enter_in);
        mEnterAnim.setInterpolator(new BounceInterpolator());

        mOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.guide_enter_out);
        mOutAnim.setInterpolator(new AccelerateInterpolator());
        // The exit animation finishes before navigation, so the button can visibly leave first.
        mOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mEnterBtn.setVisibility(View.GONE);
                // Clearing this flag is what keeps the guide from being shown again on later
                // launches.
                GKPreferences.putBoolean("show_guide", false);
                startActivity(new Intent(getActivity(), GKLoginPager2.class));
                getActivity().finish();
                // Passing 0 for both animations closes the guide with no window transition.
                getActivity().overridePendingTransition(0, 0);
            }
        });

        mImageView.setImageResource(mImgRes);

        // The button is animated in with a bounce only on the last page; every other page hides it
        // so the user must swipe to the end.
        if (isLast) {
            mEnterBtn.startAnimation(mEnterAnim);
        } else {
            mEnterBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mEnterBtn){
            mEnterBtn.startAnimation(mOutAnim);
        }
    }
}
