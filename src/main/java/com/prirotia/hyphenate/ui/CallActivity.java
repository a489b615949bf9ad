package com.prirotia.hyphenate.ui;

/**
 * Common parent of VideoCallActivity and VoiceCallActivity; it declares no members of its own.
 */
public class CallActivity extends BaseActivity{
}
