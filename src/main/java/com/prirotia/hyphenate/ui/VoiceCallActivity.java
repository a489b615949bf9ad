package com.prirotia.hyphenate.ui;

/**
 * 语音通话界面
 */
public class VoiceCallActivity extends CallActivity{
}
