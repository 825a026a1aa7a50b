/*
 * Presenter for the floating panel's news page: it loads activity blocks, loads the user's profile
 * and marks news read for the app. Loaded blocks go into the public newsList, and the view is
 * asked to refresh them. Loaded user info is written to the shared GlobalState session, where code
 * outside this class can read it, and then the view is refreshed. Failed loads are ignored, and
 * the read marker only logs its result.
 */
package com.nortavo.platform.presenter.Float;

import com.nortavo.platform.common.GlobalState;
import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.ActivityBlock;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.model.WMUserInfo;
import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.request.ActivityListRequest;
import com.nortavo.platform.request.PassthroughRequest;
import com.nortavo.platform.request.UserInfoRequest;
import com.nortavo.platform.viewinterface.Float.NewsView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NewsPresenter extends BasePresenter<NewsView> {
	/**
	 * Public and replaced as a whole by each successful loadNews, so it is null before the first
	 * one.
	 */
	public List<ActivityBlock> newsList;
	
	/**
	 * Reads GlobalState's currentUser, not the session that loadUserInfo fills, and needs
	 * currentUser to be non-null.
	 */
	public static String getUserName(){
		return GlobalState.getInstance().currentUser.getUserName();
	}

	public void loadNews() {
		Map<String, String> params = MessageUtil.getCommonParams();

		// The URL is floatPanelMenuUrl, then the fixed segment "/16/", then the app key.
		String url = ServerConfig.floatPanelMenuUrl + "/16/" + GlobalState.getInstance().appKey;
		ActivityListRequest request = new ActivityListRequest();
		request.send(url, params, new WMHttpCallback() {
			@Override
			public void onSuccess(WMHttpEntity result) {
				if (result.success) {
					newsList = (List<ActivityBlock>) result.object;
					LogUtil.error(newsList.toString());

					try {
						getView().refreshBlocks();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(WMError error) {

			}
		});
	}

	public void loadUserInfo() {
		Map<String, String> params = MessageUtil.getCommonParams();

		UserInfoRequest request = new UserInfoRequest();
		request.send(ServerConfig.floatPanelUserInfoUrl, params, new WMHttpCallback() {
			@Override
			public void onSuccess(WMHttpEntity result) {
				if (result.success) {
					// Overwrites the shared session for all readers before the view refreshes, so
					// refreshUserInfo sees the new value.
					GlobalState.getInstance().session = (WMUserInfo) result.object;
					LogUtil.error(GlobalState.getInstance().session.toString());

					try {
						getView().refreshUserInfo();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(WMError error) {

			}
		});
	}

	public void readNews() {
		HashMap<String, String> params = MessageUtil.getCommonParams();

		PassthroughRequest request = new PassthroughRequest();
		// The read marker is keyed by app key, not by any single news item.
		request.send(ServerConfig.userNewsReadUrl + GlobalState.getInstance().appKey, params, new WMHttpCallback() {
			@Override
			public void onSuccess(WMHttpEntity result) {
				LogUtil.info("readNews success");
			}

			@Override
			public void onError(WMError error) {
				LogUtil.info("readNews error,"+error.toString());
			}
		});
	}
}
