/*
 * Declares tap callbacks for web detail, position, store, share, and offer accept or refuse
 * controls.
 */
package com.hyphenate.easeui;

import org.json.JSONObject;

public interface IMClickListener {

	/*
		RN跳转web页面
	 */
	void clickWebDetail(JSONObject jsonObject);

	/*
		点击RN职位列表
	 */
	void clickPosition(String data, int fromIMOrMap);

	/*
		RN跳转到店铺列表界面
	 */
	void clickStore();

	/*
		RN点击分享按钮
	 */
	void clickShare();

	/*
		RN点击接受offer按钮
	 */
	void clickAcceptOffer();

	/*
		RN点击拒绝offer按钮
	 */

	void clickRefuseOffer();


}
