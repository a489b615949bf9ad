/*
 * Callbacks that chat rows fire when the user answers an offer or taps a position.
 */
package com.easemob.easeui;

public interface IMClickListener {

	public void clickStore();
	public void clickAcceptOffer();
	public void clickRefuseOffer();
	public void clickPosition(String appid,int messageType);
}
