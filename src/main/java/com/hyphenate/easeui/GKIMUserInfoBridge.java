/*
 * Forwards the chat module's user-info lookups and event reports to one pluggable
 * UserInfoBridgeIf, held by a lazily created singleton. Callers use getInstance, then
 * setUserInfoBridge once the host can answer. Until then, or after the bridge is set to null, each
 * getter returns a fallback (CANDIDATE, null or false) and each event method does nothing.
 */
package com.hyphenate.easeui;

import org.json.JSONObject;

public class GKIMUserInfoBridge {

	//Candidate user type
	public static final int CANDIDATE = 0;
	//Recruiter userType
	public static final int RECRUITER = 1;
	private static GKIMUserInfoBridge mInstance = null;
	/**
	 * The last setUserInfoBridge call wins; passing null restores the fallback results.
	 */
	private UserInfoBridgeIf mUserInfoBridgeIf;
	private GKIMUserInfoBridge() {

    }
	/**
	 * Double-checked lock: the outer test skips locking once the instance exists, and the inner
	 * test stops two threads that both saw null from each creating an instance.
	 */
	public static GKIMUserInfoBridge getInstance() {
		if (mInstance == null) {
			synchronized (GKIMUserInfoBridge.class) {
                if (mInstance == null) {
                    mInstance = new GKIMUserInfoBridge();
                }
            }
		}
		return mInstance;
	}


	public void setUserInfoBridge(UserInfoBridgeIf bridge) {
		mUserInfoBridgeIf = bridge;
	}

	/**
	 * When there are two sets of user systems, you can use this method to determine whether the current user is
	 * Candidate or Recruiter
	 *
	 * @return {@value #CANDIDATE}
	 *          {@value #RECRUITER}
	 */
	public int getUserIdentity() {
		// Without a bridge this returns CANDIDATE.
		return mUserInfoBridgeIf != null ? mUserInfoBridgeIf.getUserIdentity() : CANDIDATE;
	}

	public String getCandidateAvatar() {
		return mUserInfoBridgeIf != null ? mUserInfoBridgeIf.getCandidateAvatar() : null;
	}

	public String getCandidateDisplayname() {
		return mUserInfoBridgeIf != null ? mUserInfoBridgeIf.getCandidateDisplayname() : null;
	}

	/**
	 * False without a bridge, so push stays off until one is set.
	 */
	public boolean getCanPush() {
		return mUserInfoBridgeIf != null && mUserInfoBridgeIf.getCanpush();
	}

	public void sendReceiveInterviewMessage(String msgId, JSONObject message) {
		if (mUserInfoBridgeIf != null) {
			mUserInfoBridgeIf.receiveInterviewMessage(msgId, message);
		}
	}

	public void receiveNewMessage() {
		if (mUserInfoBridgeIf != null) {
			mUserInfoBridgeIf.receiveNewMessage();
		}
	}

	public void loginOut() {
		if (mUserInfoBridgeIf != null) {
			mUserInfoBridgeIf.loginOut();
		}
	}

	public void onInterviewGuideClick(double latitude, double longitude) {
		if (mUserInfoBridgeIf != null) {
			mUserInfoBridgeIf.onInterviewGuideClick(latitude, longitude);
		}
	}

	/**
	 * Null without a bridge, so callers of both info lookups must handle a null result.
	 */
	public IMRecruiterInfo getRecruiterInfo(String username, String messageTagId) {
		return mUserInfoBridgeIf != null ? mUserInfoBridgeIf.getRecruiterInfo(username, messageTagId) : null;
	}

	public IMCandidateInfo getCandidateInfo(String username) {
		return mUserInfoBridgeIf != null ? mUserInfoBridgeIf.getCandidateInfo(username) : null;
	}

	public void sendFirstIMMessageReport(String application) {
		if (mUserInfoBridgeIf != null) {
			mUserInfoBridgeIf.sendFirstIMMessageReport(application);
		}
	}

	public void receiveIMMessageReport(String application) {
		if (mUserInfoBridgeIf != null) {
			mUserInfoBridgeIf.receiveIMMessageReport(application);
		}
	}

	public boolean shouldReportIMReceiveEvent(String application) {
		return mUserInfoBridgeIf != null ? mUserInfoBridgeIf.shouldReportIMReceiveEvent(application) : false;
	}


}
