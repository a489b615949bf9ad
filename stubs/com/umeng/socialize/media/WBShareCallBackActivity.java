// Stand-in for Umeng share's Sina Weibo WBShareCallBackActivity: the screen Weibo returns a share
// result to; with no Weibo app here there is no result to take, so it closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
