/*
 * Hosts the chat with one user, whose id, display name, application tag and mode come from the
 * intent extras. For the stored helper account, the chat fragment is added at once. For any other
 * user, the screen first fetches position data for the application and user. On success it passes
 * the JSON to the fragment as the positon_data extra, and on failure or a null response it adds
 * the fragment without it. Clicks inside the chat open store or job details, or send an offer
 * accept or refuse to the server. An accept also sends an automatic chat message and opens the
 * prize screen, while a refuse closes the chat.
 */
package com.prirotia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.easeui.IMClickListener;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.ui.EaseChatFragment;
import com.easemob.uikit.ui.ChatFragment;
import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.events.NewMsgInfoEvent;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.prirotia.im.utils.IMHelper;
import com.prirotia.im.utils.IMParams;
import com.prirotia.ui.activity2.GKOpenPrizePager;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKUtils;
import com.gikoo5lib.material.dialog.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * IM 聊天界面
 */
public class GKIMChatPager extends BaseActivity implements View.OnClickListener {
    private EaseChatFragment mChatFragment;
    private TextView mChatTitle;
    private ImageView mChatCloseBtn;
    /**
     * Read from the extra spelled is_from_notifocation; when true, onDestroy posts a
     * NewMsgInfoEvent.
     */
    private boolean mIsFromNotifcation;
    private String mToChatUsername;
    /**
     * Taken from extend_attr_message_tag; it serves as the application id for feedback, the
     * message tag, the prize screen id and the position-data URL.
     */
    private String mApplicationID;
    /**
     * Holds the position-data response, so it stays null for the helper chat and until that
     * request succeeds; every click handler and sendAnewMessage check for null and do nothing
     * without it.
     */
    private JSONObject mJSON;
    private String mToChatDisplayname;
    private boolean mIsRobotInterview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_imchat_pager);
        // Forces the window to fill the screen whatever size the layout or theme would give it.
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mChatTitle = (TextView) findViewById(R.id.im_title_txt);
        mChatCloseBtn = (ImageView) findViewById(R.id.im_close_btn);
        mChatCloseBtn.setOnClickListener(this);
        mIsFromNotifcation = getIntent().getBooleanExtra("is_from_notifocation",
                false);
        mToChatUsername = getIntent().getStringExtra("userId");
        mToChatDisplayname = getIntent().getStringExtra(
                "extend_attr_to_displayname");
        GKUtils.dazhi(" GKIMChatPager--->"+mToChatUsername);
        mApplicationID = getIntent().getStringExtra("extend_attr_message_tag");
        mIsRobotInterview = getIntent().getBooleanExtra("robot_mode", false);

        // A literal "null" string is treated like a missing name and replaced by the default
        // recruiter name.
        if (TextUtils.isEmpty(mToChatDisplayname)
                || "null".equals(mToChatDisplayname)) {
            mToChatDisplayname = getString(R.string.recruiter_name_defualt);
        }
        mChatTitle.setText(mToChatDisplayname);
        // The fragment must exist before setIMListClickListener, which attaches the listener to
        // it; the fragment is added to the container later.
        mChatFragment = new ChatFragment();
        setIMListClickListener();

        // The empty default keeps equals safe when no helper id is stored; a null mToChatUsername
        // then simply takes the fetch path.
        String gikoo_little = GKPreferences.getString("little_gikooer_im_id",
                "");
        if (gikoo_little.equals(mToChatUsername)) {
            mChatFragment.setArguments(getIntent().getExtras());
            // commitAllowingStateLoss avoids an exception if state was already saved; the same
            // call is used in every callback path.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, mChatFragment).commitAllowingStateLoss();
        } else {
            getPositonDatas();
        }

    }

    private void setIMListClickListener() {
        IMClickListener mClickListener = new IMClickListener() {
            @Override
            public void clickStore() {
                if (mJSON != null && mJSON.optJSONObject("store_info") != null) {
                    String id = mJSON.optJSONObject("store_info").optString(
                            "id");
                    if (!TextUtils.isEmpty(id)) {
                        Intent intent = new Intent(GKIMChatPager.this,
                                GKStoreDetailPager2.class);
                        // Opens store details with a query of the form store=<id>.
                        intent.putExtra("job_query", "store="
                                + id);
                        startActivity(intent);
                        GKIMChatPager.this.overridePendingTransition(
                                R.anim.store_push_in, R.anim.zoom_full_out);
                    }
                }
            }

            @Override
            public void clickRefuseOffer() {

                GKUtils.dazhi("clickRefuseOffer");
                doAppyFeedBack(0);
            }

            @Override
            public void clickPosition(String appid, int type) {
                GKUtils.dazhi("点击的type---》" + type);
                GKUtils.dazhi("clidk  appid----" + appid);
                if (!TextUtils.isEmpty(appid)) {
                    Intent intent = new Intent(GKIMChatPager.this,
                            GKStoreDetailPager2.class);
                    intent.putExtra("job_query", "job="
                            + appid);
                    GKUtils.dazhi("点击的type---》" + type);
                    if (type == 1001) {
                        intent.putExtra("job_recommend",
                                true);
                    }
                    startActivity(intent);
                    GKIMChatPager.this.overridePendingTransition(
                            R.anim.store_push_in, R.anim.zoom_full_out);
                } else {
                    // Without an appid, it falls back to the job id in the fetched position data.
                    if (mJSON != null && mJSON.optJSONObject("job_info") != null) {
                        String id = mJSON.optJSONObject("job_info").optString(
                                "id");
                        if (!TextUtils.isEmpty(id)) {
                            Intent intent = new Intent(GKIMChatPager.this,
                                    GKStoreDetailPager2.class);
                            intent.putExtra("job_query", "job="
                                    + id);
                            startActivity(intent);
                            GKIMChatPager.this.overridePendingTransition(
                                    R.anim.store_push_in, R.anim.zoom_full_out);
                        }
                    }
                }
            }

            @Override
            public void clickAcceptOffer() {
                GKUtils.dazhi("clickAcceptOffer");
                doAppyFeedBack(1);
            }
        };
        mChatFragment.setIMClickListener(mClickListener);
    }

    /**
     * type 1 accepts and type 0 refuses. A refuse sends, for example, {application: <id>,
     * reply_code: 0, reply_reason: 1}. The progress dialog cannot be cancelled, so the user waits
     * until one of the callbacks dismisses it.
     */
    private void doAppyFeedBack(final int type) {
        final SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(this,
                SweetAlertDialog.PROGRESS_TYPE);
        mSweetAlertDialog.setContentText("反馈中，请稍后...");
        mSweetAlertDialog.setCancelable(false);
        mSweetAlertDialog.show();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("application", mApplicationID);
        params.put("reply_code", type);
        if (type == 0) {
            params.put("reply_reason", 1);
        }
        GKHttpApi.getInstance().post(this, GKApi.EVENT_FEEDBACK, params,
                "EVENT_FEEDBACK", true, new OnJsonHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        mSweetAlertDialog.dismiss();
                        Log.e("dazhi", "doAppyFeedBack----->" + response);
                        // On accept, it sends the accept-offer message, opens the prize screen for
                        // this application and refreshes the chat list in place. On refuse, it
                        // shows a toast and closes the chat.
                        if (type == 1) {
                            sendAnewMessage(1);
                            Intent prizeIntent = new Intent(
                                    GKIMChatPager.this,
                                    GKOpenPrizePager.class);
                            prizeIntent.putExtra("id", mApplicationID);
                            startActivity(prizeIntent);
                            mChatFragment.reFreshIMList(true);
                        } else {
                            Toast.makeText(GKIMChatPager.this, "已自动帮你撤销该申请",
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error,
                                          boolean isTokenExpired) {
                        mSweetAlertDialog.dismiss();
                        Toast.makeText(GKIMChatPager.this, "反馈失败，请稍后重试",
                                Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Builds IM parameters from the manager_huanxin_info block and from the user's stored IM
     * credentials and profile. It then sends the template for type 0 (new job) or type 1 (accepted
     * offer), each filled with position_name. Any other type, a null mJSON or a missing block
     * sends nothing.
     */
    public void sendAnewMessage(int type) {
        if (mJSON != null) {
            JSONObject realIMJson = mJSON.optJSONObject("manager_huanxin_info");
            if (realIMJson != null) {
                IMParams imParams = new IMParams();
                imParams.setUsername(GKPreferences.getString("ease_username", ""));
                imParams.setPassword(GKPreferences.getString("ease_password", ""));
                imParams.setTouser(realIMJson.optString("username"));
                imParams.setTouserAvatar(realIMJson.optString("icon"));
                imParams.setTouserDisplayname(realIMJson
                        .optString("display_name"));
                imParams.setMessageTagId(mApplicationID);
                imParams.setUserAvatar(GKPreferences.getString("icon", ""));
                imParams.setDisplayname(GKPreferences.getString("real_name", ""));
                imParams.setShowLoginProgress(true);
                if (type == 0) {
                    IMHelper.getInstance().sendAutoIMMessage(this, imParams,
                            getString(R.string.auto_message_new_job, mJSON.optString("position_name")));
                } else if (type == 1) {
                    IMHelper.getInstance().sendAutoIMMessage(this, imParams,
                            getString(R.string.auto_message_accept_offer, mJSON.optString("position_name")));
                }
            }
        }
    }

    private void getPositonDatas() {
        // The URL is formatted with the application id first and the chat user second; the request
        // tag lets onDestroy cancel it.
        GKHttpApi.getInstance().get(
                this,
                String.format(GKApi.GET_IM_POSITION_DATA, mApplicationID,
                        mToChatUsername), "GET_IM_POSITON_DATA",
                new OnJsonHttpCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        // A null response still shows the chat, just without position data.
                        if (response == null) {
                            mChatFragment.setArguments(getIntent()
                                    .getExtras());
                            getSupportFragmentManager().beginTransaction()
                                    .add(R.id.container, mChatFragment)
                                    .commitAllowingStateLoss();
                        } else {
                            mJSON = response;
                            GKUtils.dazhi("GET_IM_positon_data------>"
                                    + mJSON.toString());
                            Intent intent = getIntent();
                            // Adds the JSON to the activity's own intent, so the extras given to
                            // the fragment and any later getIntent() include positon_data.
                            intent.putExtra("positon_data", mJSON.toString());
                            mChatFragment.setArguments(intent.getExtras());
                            getSupportFragmentManager().beginTransaction()
                                    .add(R.id.container, mChatFragment)
                                    .commitAllowingStateLoss();
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error,
                                          boolean isTokenExpired) {
                        mChatFragment.setArguments(getIntent()
                                .getExtras());
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.container, mChatFragment)
                                .commitAllowingStateLoss();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears pending chat notifications each time the chat comes to the front.
        EaseUI.getInstance().getNotifier().reset();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String username = intent.getStringExtra("userId");
        // The same user keeps this screen, and getIntent() still returns the original intent. A
        // different user closes this chat and starts the new intent, so a fresh screen opens for
        // the other conversation.
        if (mToChatUsername.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            overridePendingTransition(0, R.anim.translate_bottom_out);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending position request so its callbacks do not add a fragment to a destroyed
        // activity.
        GKHttpApi.getInstance().cancelAll("GET_IM_POSITON_DATA");
        if (mIsFromNotifcation) {
            EventBus.getDefault().post(new NewMsgInfoEvent());
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is handled entirely by the chat fragment; this activity does not call super.
        mChatFragment.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == mChatCloseBtn) {
            // Closing a robot interview sets is_updated and show_ongoing_data before finishing.
            if (mIsRobotInterview) {
                GKPreferences.putBoolean("is_updated", true);
                GKPreferences.putBoolean("show_ongoing_data", true);
            }
            finish();
            overridePendingTransition(0, R.anim.translate_bottom_out);
        }
    }

}
