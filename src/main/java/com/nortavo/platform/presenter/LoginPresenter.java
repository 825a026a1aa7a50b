/*
 * Restores the most recent stored login token and tries to log in again with it. loadLastUser must
 * run first: it sets lastUser, and then either shows that user's name or opens the login screen.
 * tryAutoLogin sends lastUser's token to the auth-login URL. On success it makes that user
 * current, tells the socket client and the global login listener, reports statistics and closes
 * the view. On failure it shows the error and opens the login screen. cancelAutoLogin turns off
 * the flag that the request and both callbacks check.
 */
package com.nortavo.platform.presenter;

import com.nortavo.platform.common.GlobalState;
import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.SocketClient;
import com.nortavo.platform.common.UserDatabase;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMUser;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.model.WMUserToken;
import com.nortavo.platform.request.LoginRequest;
import com.nortavo.platform.statistics.StatisticsReporter;
import com.nortavo.platform.viewinterface.ProgressView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LoginPresenter extends BasePresenter<ProgressView> {
	/**
	 * Set only by loadLastUser. tryAutoLogin and its success callback read its fields to build the
	 * request and the new WMUser.
	 */
	private WMUserToken lastUser;
	private boolean pendingLogin = false;
	/**
	 * This presenter's own switch, separate from GlobalState.autoLoginEnabled, which loadLastUser
	 * checks. It starts true, and only cancelAutoLogin changes it, to false.
	 */
	private boolean autoLoginEnabled = true;

	public LoginPresenter() {
	}

	/**
	 * Picks lastUser. When a current user is set, it is that user's stored token; otherwise it is
	 * the last row of all stored users. With no match, the login screen opens as a first visit and
	 * nothing else happens.
	 */
	public final void loadLastUser() throws Exception {
		WMUser currentUser = GlobalState.getInstance().currentUser;
		if (currentUser != null) {
			LogUtil.error("queryWithUserId");
			lastUser = UserDatabase.getInstance()
					.findUserById(currentUser.userId);
			if (lastUser == null) {
				this.getView().openLoginScreen(true);
				return;
			}
		} else {
			List<WMUserToken> users = UserDatabase.getInstance()
					.queryAllUsers();
			if (users.size() == 0) {
				this.getView().openLoginScreen(true);
				return;
			}
			lastUser = users.get(users.size() - 1);
		}
		// With the global auto-login switch off, the login screen opens and the user name is not
		// shown.
		if (!GlobalState.getInstance().autoLoginEnabled) {
			this.getView().openLoginScreen(false);
			return;
		}
		this.getView().showLastUser(lastUser.userName);
	}

	/**
	 * Turns auto-login off for the rest of this presenter's life. Both callbacks in tryAutoLogin
	 * check the flag, so a reply that arrives after this call changes nothing on screen.
	 */
	public final void cancelAutoLogin(boolean needCancel) {
		autoLoginEnabled = false;
	}

	public final void tryAutoLogin() {
		if (!autoLoginEnabled) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", lastUser.userId);
		params.put("client", lastUser.client);
		params.put("tokenTime", lastUser.tokenTime);
		params.put("token", lastUser.token);
		params.put("autologin", "1");
		String url = ServerConfig.authLoginUrl;
		HashMap<String, String> stats = new HashMap<String, String>();
		stats.put("username", lastUser.userName);
		// A "trylogin" event carrying only the user name is reported before the request is sent,
		// whatever its outcome.
		StatisticsReporter.reportStatistics("trylogin", stats);
		WMHttpCallback callback = new WMHttpCallback() {

			@Override
			public void onError(WMError error) {
				// The error and the login screen are shown only if auto-login was not cancelled
				// while the request was in flight.
				if (autoLoginEnabled) {
					try {
						getView().showError(error.message);
						getView().openLoginScreen(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onSuccess(WMHttpEntity entity) {
				if (!autoLoginEnabled) {
					return;
				}
				if (entity.success) {
					WMUser user = new WMUser();
					user.setUserId(lastUser.userId);
					user.setUserName(lastUser.userName);
					user.setClient(lastUser.client);
					user.setTokenTime(lastUser.tokenTime);
					user.setToken(lastUser.token);
					// The user is stored globally before the socket client and the listener are
					// told. Anything that reads GlobalState.currentUser from those calls therefore
					// sees the new user.
					GlobalState.getInstance().currentUser = user;

					LogUtil.error("WMSocket.getInstance().login()");
					SocketClient.getInstance().reportLoggedIn();
					if (GlobalState.getInstance().baseLoginListener != null) {
						GlobalState.getInstance().baseLoginListener
								.onLoginCompleted(user);
					}

					HashMap<String, String> stats = new HashMap<String, String>();
					stats.put("username", user.userName);
					stats.put("uid", user.userId);
					StatisticsReporter.reportStatistics("login", stats);
					SocketClient.getInstance().reportLoggedIn();

					// If the view is already detached, getView throws and the error is only
					// printed. The login above still counts as complete.
					try {
						getView().close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						getView().showError(entity.message);
						getView().openLoginScreen(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		new LoginRequest().send(url, params, callback);
	}

}
