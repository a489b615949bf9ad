package com.hyphenate.easeui;

import org.json.JSONObject;

/**
 * The host implements this interface, and GKIMUserInfoBridge forwards each of its calls here.
 */
public interface UserInfoBridgeIf {


	/**
	 * This is expected to return GKIMUserInfoBridge.CANDIDATE or RECRUITER.
	 */
	int getUserIdentity();

	String getCandidateAvatar();

	String getCandidateDisplayname();

	void onInterviewGuideClick(double latitude, double longitude);

	/**
	 * 接受到面试邀请消息
	 */
	void receiveInterviewMessage(String msgId, JSONObject message);

	IMRecruiterInfo getRecruiterInfo(String username, String messageTagId);
	IMCandidateInfo getCandidateInfo(String username);

	void receiveNewMessage();


	boolean getCanpush();
	void loginOut();

	// on start chat
	void sendFirstIMMessageReport(String application);
	// receive recruiter's reply
	void receiveIMMessageReport(String application);
	// check if reporter of this user is working
	boolean shouldReportIMReceiveEvent(String application);
}
