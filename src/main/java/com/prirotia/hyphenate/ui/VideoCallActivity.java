package com.prirotia.hyphenate.ui;

/**
 * 视频通话界面.
 */
public class VideoCallActivity extends CallActivity {
}
