/*
 * The logged-in account. Once GlobalState holds it, MessageUtil.getCommonParams copies all five
 * public fields into every request, and the game reads the id and name through the getters.
 */
package com.nortavo.platform.model;

/**
 * 登录用户，登录完成时交给游戏
 */
public final class WMUser {
	public String userId;
	public String userName;
	public String tokenTime;
	public String client;
	public String token;

	public final String getUserId() {
		return userId;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final String getUserName() {
		return userName;
	}

	public final void setUserName(String userName) {
		this.userName = userName;
	}

	public final void setTokenTime(String tokenTime) {
		this.tokenTime = tokenTime;
	}

	public final void setClient(String client) {
		this.client = client;
	}

	public final void setToken(String token) {
		this.token = token;
	}
}
