/*
 * EaseUser whose username is lowercased before reaching the parent constructor.
 */
package com.prirotia.hyphenate.domain;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser {

	public RobotUser(String username) {
		super(username.toLowerCase());
	}

}
