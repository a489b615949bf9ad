package com.prirotia;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 新浪分享回调类
 */

public class WBShareActivity extends WBShareCallBackActivity {

}
