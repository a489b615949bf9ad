/*
 * Empty BaseActivity subclass that the video and voice call screens extend.
 */
package com.prirotia.hyphenate.ui;

import com.prirotia.app.BaseActivity;

public class CallActivity extends BaseActivity{
}
