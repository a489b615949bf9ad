/*
 * Shows one store's jobs as a horizontal pager of job fragments under a store header and image
 * posters, and runs job applications and sharing from that page. onCreate reads the entry module
 * and job query from the intent and builds the views. It then calls initDatas(true), which fetches
 * the store info and creates one GKStoreJobFragment per job; later calls with false only refresh
 * those fragments. Application requests arrive as UserApplyEvent through EventBus and go either to
 * the robot interview chat or to the apply endpoint, with one SweetAlertDialog in mDialog shown as
 * progress and then changed into its final state. Sharing goes through ShareActivity and
 * onActivityResult, and sharePoster reports a successful share to the server.
 */
package com.prirotia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.adapter.StoreJobsViewPagerAdapter;
import com.prirotia.app.BaseActivity;
import com.prirotia.app.GKDayPreferences;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.events.UserApplyEvent;
import com.prirotia.events.WxLotteryEvent;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.prirotia.im.utils.IMHelper;
import com.prirotia.im.utils.IMParams;
import com.prirotia.ui.fragment.GKStoreJobFragment;
import com.prirotia.utils.AnimUtils;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.ReflectUtils;
import com.prirotia.utils.ShareUtils;
import com.prirotia.view.AutoScrollPoster;
import com.prirotia.view.GKUserHeadView;
import com.prirotia.view.autoscroll.AutoScrollAdapter;
import com.prirotia.view.autoscroll.AutoScrollViewPager;
import com.prirotia.view.autoscroll.NewsLinePageIndicator;
import com.gikoo5lib.material.dialog.SweetAlertDialog;
import com.gikoo5lib.material.fab.ObservableScrollView;
import com.gikoo5lib.material.progress.ProgressWheel;
import com.nineoldandroids.animation.ValueAnimator;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own buttons in onClick and the jobs pager's page changes, so mCurrentIndex always
 * follows the visible job page.
 */
public class GKStoreDetailPager extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	/** 从地图点击进来 */
	public static final int FROM_MAP = 0x1;

	/** 从列表点击进来 */
	public static final int FROM_LIST = 0x2;

	/** 从投递，直接打开翻页 */
	public static final int FROM_APPLY = 0x3;
	/**
	 * onActivityResult matches this code to know a result came from ShareActivity.
	 */
	private static final int SHARE_REQUES_CODE = 0xff;
	/** 是否从投递进来，需要直接启动面试流程 */
	public static boolean mShouldStartApplyPager = false;
	private View mRootView;// 根布局
	private GKUserHeadView mHeadView; // 个人头像等信息
	private ImageView mBackBtn; // 返回按钮
	private TextView mStoreName; // 店面名称
	private View mStoreDetailBtn;// 店面详情
	private View mStoreLbsBtn; // lbs定位
	private View mStoreShareBtn;// 分享
	private ProgressWheel mLoadigProgress;// 加载进度
	private AutoScrollPoster mAutoScrollPoster; // 自动滚动门店图片
	private ViewPager mJobsViewPager; // 职位列表
	private StoreJobsViewPagerAdapter mJobAdatper; // 适配器
	/**
	 * The pager adapter holds this same list, so fragments are appended here and then
	 * notifyDataSetChanged is called; index k in this list is page k.
	 */
	private List<Fragment> mJobFragments = new ArrayList<Fragment>(); // 职位fragment列表
	private JSONArray mSotreImageArray; // 店面图片列表
	private String mJobQuery; // 职位查询条件
	private String mStoreAbout;// 门店自我介绍
	private String mBrandAbout; // 品牌自我介绍
	private String mStoreId; // 门店id
	/**
	 * Read by reflection from the pager's private mScroller field and used only by the page hint
	 * animation in initDatas.
	 */
	private Scroller mViewPagerScroller; // 用于分页时做动画
	/**
	 * Set in onPageSelected; the map button and onActivityResult use it to pick the fragment whose
	 * store info they need.
	 */
	private int mCurrentIndex = 0; // 当前是第几个职位
	/**
	 * Shared by showProgress and the show methods below: each apply or reapply request replaces it
	 * with a new progress dialog, and the request callbacks then change that same dialog.
	 */
	private SweetAlertDialog mDialog;
	/**
	 * One of FROM_MAP, FROM_LIST or FROM_APPLY, read from the from_module extra, with FROM_LIST
	 * when the extra is absent.
	 */
	private int mFromModule; // 从哪个模块进入的
	private AutoScrollViewPager mAutoScrollPager;//广告条
	private AutoScrollAdapter mHeaderAdapter;
	private NewsLinePageIndicator mPagerIndicator;//广告条
	/**
	 * Backs the header banner adapter; the list that initDatas fills is a local of the same name
	 * that shadows this field.
	 */
	private List<String> imageList=new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gk_store_detail_pager);
		// 标识重置职位列表进入流程
		mShouldStartApplyPager = false;
		// The mode must be read before initViews, which hides the head view for FROM_APPLY.
		mFromModule = getIntent().getIntExtra("from_module", FROM_LIST);
		mJobQuery = getIntent().getStringExtra("job_query");
		// Views must exist before initDatas, because its callback writes to them.
		initViews();
		initDatas(true);
		// Registers for onEvent(UserApplyEvent); onDestroy unregisters.
		EventBus.getDefault().register(this);
	}

	private void initViews() {
		mRootView = findViewById(R.id.root_view);
		mHeadView = (GKUserHeadView) findViewById(R.id.head_view);
		// When opened from an application, the personal header is hidden.
		if (mFromModule == FROM_APPLY) {
			mHeadView.setVisibility(View.GONE);
		}
		mBackBtn = (ImageView) findViewById(R.id.store_back_btn);
		mStoreName = (TextView) findViewById(R.id.store_name);
		mStoreDetailBtn = findViewById(R.id.store_detail_btn);
		mStoreLbsBtn = findViewById(R.id.store_lbs_btn);
		mStoreShareBtn = findViewById(R.id.store_share_btn);
		mLoadigProgress = (ProgressWheel) findViewById(R.id.loading_progress);
		// The store buttons stay hidden until the first load creates at least one job page.
		mStoreDetailBtn.setVisibility(View.GONE);
		mStoreLbsBtn.setVisibility(View.GONE);
		mStoreShareBtn.setVisibility(View.GONE);
		mBackBtn.setOnClickListener(this);
		mStoreDetailBtn.setOnClickListener(this);
		mStoreLbsBtn.setOnClickListener(this);
		mStoreShareBtn.setOnClickListener(this);
		mAutoScrollPoster = (AutoScrollPoster) findViewById(R.id.store_poster_view);
		mJobsViewPager = (ViewPager) findViewById(R.id.store_jobs_viewpager);
		mJobsViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.store_page_magin));
		mJobAdatper = new StoreJobsViewPagerAdapter(getSupportFragmentManager(), mJobFragments);
		mJobsViewPager.setAdapter(mJobAdatper);
		// Keeps every page created, so each fragment's view stays available to refreshData and
		// getScrollView, not only the neighbours of the current page.
		mJobsViewPager.setOffscreenPageLimit(Integer.MAX_VALUE);
		mJobsViewPager.addOnPageChangeListener(this);
		// 利用反射获取jobsviewpager的Scroller，用于翻页提示动画
		mViewPagerScroller = (Scroller) ReflectUtils.getFiled(mJobsViewPager, "mScroller");
		
		mAutoScrollPager=(AutoScrollViewPager)findViewById(R.id.header_view_pager);
		mAutoScrollPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);
		// The banner advances every 3000 ms.
		mAutoScrollPager.setInterval(3000L);
		mPagerIndicator=(NewsLinePageIndicator)findViewById(R.id.header_indicator);
		// Banner clicks do nothing, because the listener body is empty.
		mHeaderAdapter=new AutoScrollAdapter(this, imageList, new AutoScrollAdapter.OnHeadItemClickListener() {
			
			@Override
			public void onHeadItemClick(String entity) { 
			}
		}); 
		mAutoScrollPager.setAdapter(mHeaderAdapter);  
		mPagerIndicator.setViewPager(mAutoScrollPager);
	}

	/** 加载门店职位数据，isInit为false时只刷新已有职位 **/
	private void initDatas(final boolean isInit) {
		// The spinner shows until either callback hides it.
		mLoadigProgress.setVisibility(View.VISIBLE);
		// The URL is GET_STORE_INFO followed by the job query from the intent; the same constant
		// tags the request so onDestroy can cancel it.
		GKHttpApi.getInstance().get(this, GKApi.GET_STORE_INFO + mJobQuery, GKApi.GET_STORE_INFO,
				new OnJsonHttpCallback() {
					@Override
					public void onSuccess(JSONObject response) {
						mLoadigProgress.setVisibility(View.GONE);
						if (response == null) {
							return;
						}
						JSONArray jobArray = response.optJSONArray("results");
						
						// A missing or empty results array leaves the pages and buttons as they
						// are.
						if (jobArray == null || jobArray.length() == 0) {
							return;
						}
						if (isInit) {
							for (int i = 0; i < jobArray.length(); i++) {
								JSONObject jobObject = jobArray.optJSONObject(i);
								// 初始化详情
								if (jobObject != null) {
									// Store and brand details come from the first non-null job
									// only: after that, mBrandAbout holds a string, so this block
									// is skipped.
									if (mBrandAbout == null) {
										//品牌介绍
										JSONObject brandDesc = jobObject.optJSONObject("brand");
										mBrandAbout = brandDesc.optString("description");
										
										JSONObject storeObject = jobObject.optJSONObject("store");
										mStoreId = storeObject.optString("id");
										mStoreName.setText(storeObject.optString("name"));
										mStoreAbout = storeObject.optString("intro");
										//门店图片
										mSotreImageArray = storeObject.optJSONArray("images_list");
										List<String> imageList = new ArrayList<>();
										if (mSotreImageArray != null && mSotreImageArray.length() >= 0) {
											for (int idx = 0; idx < mSotreImageArray.length(); idx++) {
												imageList.add(mSotreImageArray.optString(idx)); 
											}
										}
										// With no images, one null entry is added so the poster
										// still has an item.
										if (imageList.size() == 0) {
											imageList.add(null); 
										}
										mAutoScrollPoster.addItems(imageList);
										// Map entries don't auto-scroll; onPause and onResume skip
										// the poster for FROM_MAP in the same way.
										if (mFromModule != FROM_MAP) {
											mAutoScrollPoster.startAutoScroll(3000);
										}
									}
									//职位详情
									GKStoreJobFragment fradgment = GKStoreJobFragment.newInstance(
											jobObject.toString(), jobArray.length(), i);
									// Each fragment gets the job JSON, the total job count and
									// index i; if a null job is skipped, i can differ from the
									// fragment's page index.
									mJobFragments.add(fradgment);
								}
							}
							mJobAdatper.notifyDataSetChanged();
							// 初始化第一个位详情
							if (mJobFragments.size() > 0) {
								// Jumps to page 0 without animation and attaches the header to its
								// scroll view; for later pages onPageSelected does this.
								mJobsViewPager.setCurrentItem(0, false);
								GKStoreJobFragment fradgment = (GKStoreJobFragment) mJobFragments.get(0);
								ObservableScrollView scrollView = fradgment.getScrollView();
								if (scrollView != null) {
									mHeadView.attachToScrollView(scrollView);
								}
								mStoreDetailBtn.setVisibility(View.VISIBLE);
								mStoreLbsBtn.setVisibility(View.VISIBLE);
								mStoreShareBtn.setVisibility(View.VISIBLE);
							}
							// 判断当前应该执行动画的次数
							int showStoreAnimCount = GKPreferences.getInt("show_store_anim", 0);
							// Requires at least two pages. The stored counter is raised before the
							// animation runs, so stored values 0, 1 and 2 each show it once, and
							// from 3 on it is skipped.
							if (mJobFragments.size() > 1 && showStoreAnimCount < 3) {
								// 最多显示三次翻页动画
								showStoreAnimCount++;
								GKPreferences.putInt("show_store_anim", showStoreAnimCount);
								// 初始化滑动动画
								ValueAnimator animator = ValueAnimator.ofInt(0, 200, 0);
								animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
									// Holds the previous value, so each frame scrolls only by the
									// change; values 0, 50, 120 give startScroll distances 50 then
									// 70.
									private int mLastX = 0;

									@Override
									public void onAnimationUpdate(ValueAnimator animation) {
										int currentX = (Integer) animation.getAnimatedValue();
										mViewPagerScroller.startScroll(mLastX, 0, currentX - mLastX, 0);
										mLastX = currentX;
									}
								});
								animator.setDuration(1500);
								animator.start();
							}
						} else {
							// The loop stops at whichever runs out first, so pages beyond the
							// returned jobs keep their old data.
							for (int i = 0, k = 0; i < jobArray.length() && k < mJobFragments.size(); i++) {
								JSONObject jobObject = jobArray.optJSONObject(i);
								if (jobObject != null) {
									// The k-th non-null job is matched to fragment k, as the first
									// load built them, so a refresh expects the same jobs in the
									// same order; jobs past the pages are left out.
									GKStoreJobFragment fragment = (GKStoreJobFragment) mJobFragments.get(k++);
									fragment.refreshData(jobObject);
								}
							}
						}
					}

					@Override
					public void onFailure(VolleyError error, boolean isTokenExpired) {
						// On failure only the spinner is hidden; existing pages stay as they were.
						mLoadigProgress.setVisibility(View.GONE);
					}
				});

	}

	/** 接收投递请求 **/
	@SuppressWarnings("unused")
	public void onEvent(UserApplyEvent event) {
		// A null event is ignored; otherwise the event's flag picks robot chat or a plain
		// application, and both receive the event's params.
		if (event != null) {
			// 环信投递集成环信本地聊天机器人，显示聊天界面
			if (event.isRobotInterviewEnable()) {
				applyJobWithRobot(event.getParams());
			} else {
				// 获取输入内容，丢给后台
				applyJob(event.getParams());
			}
		}
	}

	/** 更新投递用户的本地信息 **/
	protected void saveUserInfo(Map<String, Object> params) {
		// 姓名
		String realName = (String) params.get("real_name");
		// Empty names and phones are skipped so earlier saved values stay. Gender and birthday are
		// saved whenever their key is present, and gender goes through String.valueOf, so a null
		// value becomes the text null.
		if (!GKUtils.isStringEmpty(realName)) {
			GKPreferences.putString("real_name", realName);
		}
		// 性别
		if (params.containsKey("gender")) {
			GKPreferences.putString("gender", String.valueOf(params.get("gender")));
		}
		// 手机号
		String phone = (String) params.get("phone");
		if (!GKUtils.isStringEmpty(phone)) {
			GKPreferences.putString("phone", phone);
		}
		// 生日
		if (params.containsKey("birthday")) {
			GKPreferences.putString("birthday", (String) params.get("birthday"));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the poster only in modes where initDatas may have started it.
		if (mFromModule != FROM_MAP) {
			mAutoScrollPoster.stopScroll();
		}
		// Shrinks the root view while another screen covers it; onResume restores it.
		AnimUtils.ZoomSink(mRootView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnimUtils.ZoomNormal(mRootView);
		// 如果接收到投递提交事件，进行页面跳转
		if (mShouldStartApplyPager) {
			mShouldStartApplyPager = mShouldStartApplyPager ? false : true;
			// When the flag is set on return, this page closes itself with the same exit animation
			// as the back button.
			finish();
			overridePendingTransition(R.anim.zoom_full_in, R.anim.translate_right_out);
		} else if (mFromModule != FROM_MAP) {
			// Otherwise poster scrolling resumes, except for map entries.
			mAutoScrollPoster.resumeScroll();
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Cancels a pending store info request so its callback doesn't run after the activity is
		// destroyed.
		GKHttpApi.getInstance().cancelAll(GKApi.GET_STORE_INFO);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Finishes directly so the custom exit animation can be applied right after.
		finish();
		overridePendingTransition(R.anim.zoom_full_in, R.anim.translate_right_out);
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated clicks are dropped before any branch runs.
		if (GKUtils.isViolentClick()) {
			return;
		}
		if (v == mBackBtn) {
			onBackPressed();
		} else if (v == mStoreDetailBtn) {
			// 跳转门店详情界面
			Intent intent = new Intent(GKStoreDetailPager.this, GKStoreDescPager.class);
			// Only the first store image is passed, along with the store and brand texts saved by
			// the first load.
			intent.putExtra("brand_images", mSotreImageArray.optString(0));
			intent.putExtra("store_about", mStoreAbout);
			intent.putExtra("brand_about", mBrandAbout);
			startActivity(intent);
			overridePendingTransition(R.anim.translate_right_in, R.anim.zoom_full_out);
		} else if (v == mStoreLbsBtn) {
			// 跳转门店位置
			Intent intent = new Intent(GKStoreDetailPager.this, GKStoreMapPager.class);
			// Store info comes from the job page currently shown.
			GKStoreJobFragment fradgment = (GKStoreJobFragment) mJobFragments.get(mCurrentIndex);
			intent.putExtra("store_info", fradgment.getStoreInfo().toString());
			startActivity(intent);
			overridePendingTransition(R.anim.translate_right_in, R.anim.zoom_full_out);
		} else if (v == mStoreShareBtn) {
			//判断是否是抽奖期间
			boolean isLotteryEnable = GKPreferences.getBoolean("lottery_enable", false);
			if (!isLotteryEnable) {//不是抽奖期间，正常分享
				Intent intent = new Intent(GKStoreDetailPager.this, ShareActivity.class);
				startActivityForResult(intent, SHARE_REQUES_CODE);
			}else{
				//如果是抽奖期间，需要弹框提示登录
				if (GKUtils.isLogin()) {//登录直接跳转分享
					Intent intent = new Intent(GKStoreDetailPager.this, ShareActivity.class);
					startActivityForResult(intent, SHARE_REQUES_CODE);
				}else{//没有登录先展示对话框
					// A local dialog, separate from the mDialog field used for applications.
					SweetAlertDialog mDialog = new SweetAlertDialog(GKStoreDetailPager.this);
					mDialog.showTitle(false);
					mDialog.setContentText("亲，登录后我们就能记录你的分享次数了，每日分享10个职位就可以免费抽奖哦");
					mDialog.setConfirmText("登录");
					mDialog.setCancelText("只分享");
					mDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismissWithAnimation();
							// Opens login without sharing, so the user must tap share again
							// afterwards.
							Intent intent = new Intent(GKStoreDetailPager.this, GKLoginPager2.class);
							startActivity(intent);
						}
					});
					mDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismissWithAnimation();
							// Sharing without login still works, but onActivityResult calls
							// sharePoster only for logged-in users, so this share isn't counted.
							Intent intent = new Intent(GKStoreDetailPager.this, ShareActivity.class);
							startActivityForResult(intent, SHARE_REQUES_CODE);
						}
					});
					mDialog.show();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from ShareActivity goes on; job_share_type is -1 when absent.
		if (requestCode == SHARE_REQUES_CODE && resultCode == RESULT_OK) {
			int type = data.getIntExtra("job_share_type", -1);
			// 初始化分享内容
			GKStoreJobFragment fradgment = (GKStoreJobFragment) mJobFragments.get(mCurrentIndex);
			final JSONObject storeInfo = fradgment.getStoreInfo();
			final JSONObject job = storeInfo.optJSONObject("position");
			JSONObject brand = storeInfo.optJSONObject("brand");
			final String title = getString(R.string.job_share_title, brand.optString("name"), job.optString("name"));
			String logo = brand.optString("logo");
			UMImage image = new UMImage(GKStoreDetailPager.this, logo);
			final String content = getString(R.string.job_share_content, job.optString("description"));
			// SHARE_URL is filled with the job's company, the job id and the store info's domain,
			// in that order.
			final String targetUrl = String.format(GKApi.SHARE_URL, job.opt("company"), job.optString("id"),
					storeInfo.optString("domain"));
			ShareUtils.share(GKStoreDetailPager.this, type, title, image, content, targetUrl,
					new SocializeListeners.SnsPostListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
							// Code 200 means the post went out; only then, and only for logged-in
							// users, is the share reported.
							if (eCode == 200) {
								if (GKUtils.isLogin()) {
									sharePoster(storeInfo.optString("domain"), mStoreId, job.optString("id"));
								}
							} else {
								Toast.makeText(GKStoreDetailPager.this, "分享失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}
	
	/**
	 * Reports one share of a job at a store. The server's reply carries today's share count, which
	 * is stored in GKDayPreferences and compared with share_count_limit to pick the message.
	 */
	private void sharePoster(String domain,String storeId,String jobId) {
		Map<String, Object> params = new HashMap<>();
		params.put("domain", domain);
		params.put("store_id", storeId);
		params.put("position_id", jobId);
		GKHttpApi.getInstance().post(GKStoreDetailPager.this, GKApi.SHARE_STATIC_POSTER, params, "SHARE_STATIC_POSTER",
				true, new OnJsonHttpCallback() {

					@Override
					public void onSuccess(JSONObject response) {
						// Only code 0 counts as success; a missing code defaults to -1 and shows
						// the failure toast.
						if (response != null && response.optInt("code", -1) == 0) {
							int count = response.optInt("share_times");
							Log.i("sharePoster", "今天成功分享次数:" + count);
							GKDayPreferences.putInt("today_share_times", count);
							
							//分享成功后通知抽奖状态更新
							EventBus.getDefault().post(new WxLotteryEvent());
							
							final SweetAlertDialog mDlg = new SweetAlertDialog(GKStoreDetailPager.this);
							//发放神灯提示
							mDlg.showTitle(false);
							mDlg.showCancelButton(false);

							/**
							 * 分享成功提示
							 */
							int limit_count = GKPreferences.getInt("share_count_limit",10);
							// With limit 10 and count 7, the first message asks for 3 more shares.
							// With count 10 and no lottery entry recorded today, the second
							// message appears. After an entry, the count is at least the limit and
							// the last branch shows plain success.
							if (count < limit_count) {//分享次数少于抽奖所需次数
								mDlg.setContentText(String.format("太棒了，再分享%d个职位，就可以参加[神灯擦擦擦 红包拿回家]活动抽奖了！", limit_count - count));
								mDlg.setConfirmText("好的");
								mDlg.setConfirmClickListener(null);
							}else if(count >= limit_count && !GKDayPreferences.getBoolean("share_lottery", false)){//分享次数已够并没有参与抽奖
								mDlg.setContentText(String.format("今天已经分享%d个职位，神灯已经被激活！", limit_count));
								mDlg.setConfirmText("好的");
								mDlg.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {//取消分享提示框
									
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
									}
								});
							}else{
								mDlg.setContentText(String.format("分享成功", count ));
								mDlg.setConfirmText("好的");
								mDlg.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {//取消分享提示框
									
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
									}
								});
							}
							mDlg.show();
						}else{
							Toast.makeText(GKStoreDetailPager.this, "分享失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(VolleyError error, boolean isTokenExpired) {
						Toast.makeText(GKStoreDetailPager.this, "分享失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Tracks the page so onClick and onActivityResult use the visible job, and moves the
		// header's scroll tracking to that page's scroll view when it exists.
		mCurrentIndex = position;
		GKStoreJobFragment fradgment = (GKStoreJobFragment) mJobFragments.get(mCurrentIndex);
		ObservableScrollView scrollView = fradgment.getScrollView();
		if (scrollView != null) {
			mHeadView.attachToScrollView(scrollView);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/** 环信直接投递 **/
	private void applyJobWithRobot(final Map<String, Object> params) {
		// The progress dialog goes into mDialog first; both callbacks close it or change it.
		showProgress();
		GKHttpApi.getInstance().post(GKStoreDetailPager.this, GKApi.ROBOT_INTERVIEW, params, "applyJobWithRobot",
				true, new OnJsonHttpCallback() {

					@Override
					public void onSuccess(JSONObject response) {
						mDialog.dismissWithAnimation();
						if (response != null) {
							// The robot id comes from serve_bot_name. Login, avatar and display
							// name come from saved preferences, and the job_id param becomes the
							// message tag.
							String robotId = response.optString("serve_bot_name", null);
							String username = GKPreferences.getString("ease_username", null);
							String password = GKPreferences.getString("ease_password", null);
							IMParams body = new IMParams();
							body.setUsername(username);
							body.setPassword(password);
							body.setUserAvatar(GKPreferences.getString("icon", null));
							body.setDisplayname(GKPreferences.getString("real_name", null));
							body.setTouser(robotId);
							body.setMessageTagId("" + params.get("job_id"));
							body.setShowLoginProgress(true);
							body.setRobotInterview(true);
							// A null response only closes the dialog and opens no chat.
							IMHelper.getInstance().startIMChat(GKStoreDetailPager.this, body, null);
						}
					}

					@Override
					public void onFailure(VolleyError error, boolean isTokenExpired) {
						// An expired token only closes the dialog; any other failure turns it into
						// the error dialog.
						if (isTokenExpired) {
							mDialog.dismissWithAnimation();
						} else {
							showError();
						}
					}
				});
	}

	/** 投递简历，获取后台返回数据 */
	private void applyJob(final Map<String, Object> params) {
		showProgress();
		GKHttpApi.getInstance().post(GKStoreDetailPager.this, GKApi.POST_APPLY_JOB, params, "applyJob", true,
				new OnJsonHttpCallback() {
					@Override
					public void onSuccess(JSONObject response) {
						// A null response closes the dialog without saving or refreshing.
						if (response == null) {
							mDialog.dismissWithAnimation();
							return;
						}
						// 保存提交的用户信息
						saveUserInfo(params);
						// 重新请求数据
						initDatas(false);
						// User info is saved and the pages reload before the code is checked,
						// whatever the outcome. An empty code or 200 means success, 2001 offers a
						// retry for the params' job, 2002 and 2003 show the server detail as a
						// warning, and any other code just closes the dialog.
						String code = response.optString("code");
						if (GKUtils.isStringEmpty(code) || "200".equals(code)) {
							showSuccess();
						} else if ("2001".equals(code)) {
							showRetry(response.optString("detail"), String.valueOf(params.get("job")));
						} else if ("2002".equals(code) || "2003".equals(code)) {
							showWaring(response.optString("detail"));
						} else {
							mDialog.dismissWithAnimation();
						}
					}

					@Override
					public void onFailure(VolleyError error, boolean isTokenExpired) {
						if (isTokenExpired) {
							mDialog.dismissWithAnimation();
						} else {
							showError();
						}

					}
				});
	}

	/** 重新投递 **/
	private void reapplyJob(final String jobId) {
		showProgress();
		// A retry sends only the job id, under the key job.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("job", jobId);
		GKHttpApi.getInstance().post(GKStoreDetailPager.this, GKApi.POST_REAPPLY_JOB, params, "reapplyJob", true,
				new OnJsonHttpCallback() {

					@Override
					public void onSuccess(JSONObject response) {
						// Handled like applyJob without saving user info; 2001 offers yet another
						// retry for the same job.
						if (response == null) {
							mDialog.dismissWithAnimation();
							return;
						}
						// 再次重新请求数据
						initDatas(false);
						String code = response.optString("code");
						if (GKUtils.isStringEmpty(code) || "200".equals(code)) {
							showSuccess();
						} else if ("2001".equals(code)) {
							showRetry(response.optString("detail"), jobId);
						} else if ("2002".equals(code) || "2003".equals(code)) {
							showWaring(response.optString("detail"));
						} else {
							mDialog.dismissWithAnimation();
						}
					}

					@Override
					public void onFailure(VolleyError error, boolean isTokenExpired) {
						if (isTokenExpired) {
							mDialog.dismissWithAnimation();
						} else {
							showError();
						}

					}
				});

	}

	private void showProgress() {
		// Each call creates a new dialog and replaces the reference. It can't be cancelled, so it
		// stays until a callback closes or changes it.
		mDialog = new SweetAlertDialog(GKStoreDetailPager.this);
		mDialog.setCancelable(false);
		mDialog.showTitle(false);
		mDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
		mDialog.setContentRes(R.string.job_apply_progress);
		mDialog.showCancelButton(false);
		mDialog.setConfirmClickListener(null);
		mDialog.show();
	}

	private void showSuccess() {
		// Changes the dialog already shown, so showProgress must have run first.
		mDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
		mDialog.showCancelButton(false);
		mDialog.setContentRes(R.string.job_apply_success_detail);
		mDialog.setConfirmRes(R.string.dialog_ok);
		mDialog.setConfirmClickListener(null);
	}

	private void showRetry(String detail, final String jobId) {
		mDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
		mDialog.setContentText(detail);
		mDialog.setCancelRes(R.string.button_cancel);
		mDialog.showCancelButton(true);
		mDialog.setConfirmRes(R.string.dialog_ok);
		// Confirm closes this dialog and calls reapplyJob, which shows a new progress dialog.
		mDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
				reapplyJob(jobId);
			}
		});
	}

	private void showWaring(String detail) {
		// A warning with the server text and one button that has no listener.
		mDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
		mDialog.showCancelButton(false);
		mDialog.setContentText(detail);
		mDialog.setConfirmClickListener(null);
	}

	private void showError() {
		// Shows the fixed error text with one button and no listener.
		mDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
		mDialog.setContentRes(R.string.job_apply_error);
		mDialog.showCancelButton(false);
		mDialog.setConfirmClickListener(null);
	}
}
