/*
 * Implements every bridge method as a fallback: CANDIDATE for identity, null for avatar, name and
 * info lookups, false for push and report checks, and no action for each event. Subclasses
 * override only what they need. Registered unchanged, it makes GKIMUserInfoBridge answer exactly
 * as with no bridge set.
 */
package com.hyphenate.easeui;

import org.json.JSONObject;

public class UserInfoBridgeSimpleAdapter implements UserInfoBridgeIf {
	@Override
	public int getUserIdentity() {
		return GKIMUserInfoBridge.CANDIDATE;
	}

	@Override
	public String getCandidateAvatar() {
		return null;
	}

	@Override
	public String getCandidateDisplayname() {
		return null;
	}

	@Override
	public void onInterviewGuideClick(double latitude, double longitude) {

	}

	@Override
	public void receiveInterviewMessage(String msgId, JSONObject message) {

	}

	@Override
	public IMRecruiterInfo getRecruiterInfo(String username, String messageTagId) {
		return null;
	}

	@Override
	public IMCandidateInfo getCandidateInfo(String username) {
		return null;
	}

	@Override
	public void receiveNewMessage() {

	}

	@Override
	public boolean getCanpush() {
		return false;
	}

	@Override
	public void loginOut() {

	}

	@Override
	public void sendFirstIMMessageReport(String application) {

	}

	@Override
	public void receiveIMMessageReport(String application) {

	}

	@Override
	public boolean shouldReportIMReceiveEvent(String application) {
		return false;
	}
}
