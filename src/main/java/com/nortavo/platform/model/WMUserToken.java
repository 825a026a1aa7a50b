/*
 * Plain holder for a user's id, token, client, token time and name.
 */
package com.nortavo.platform.model;

/**
 * 用户userid，token
 */
public final class WMUserToken {
	public String userId;
	public String token;
	public String client;
	public String tokenTime;
    public String userName;
}
