/*
 * Presenter for the floating panel's gift screen: it loads the app's gift list for display and
 * claims a single gift by id. loadGifts stores the list in giftList and then calls the view's
 * showGifts. claimGift reports the outcome through the view, showing a gift code on success and a
 * toast otherwise. Both use callbacks, so results arrive after the method returns.
 */
package com.nortavo.platform.presenter.Float;

import com.nortavo.platform.common.GlobalState;
import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMGift;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.request.ArticleListRequest;
import com.nortavo.platform.request.PassthroughRequest;
import com.nortavo.platform.viewinterface.Float.FloatMainView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GiftPresenter extends BasePresenter<FloatMainView> {
	/**
	 * Null until a successful loadGifts or a setGiftList call.
	 */
	private List<WMGift> giftList;
	
	public List<WMGift> getGiftList() {
		return giftList;
	}

	public void setGiftList(List<WMGift> wmGiftList) {
		this.giftList = wmGiftList;
	}
	
	public void loadGifts() {
		// This request sends an empty parameter map, while claimGift sends the common params.
		Map<String, String> params = new HashMap<String, String>();

		String url = ServerConfig.giftListUrl + GlobalState.getInstance().appKey;
		ArticleListRequest request = new ArticleListRequest();
		request.send(url, params, new WMHttpCallback() {
			@Override
			public void onSuccess(WMHttpEntity result) {
				// Failed responses and errors are ignored, so the view keeps whatever it showed
				// before.
				if (result.success) {
					setGiftList((List<WMGift>) result.object);
					LogUtil.error(getGiftList().toString());

					try {
						getView().showGifts();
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
	
	/**
	 * Claims gift giftId. The busy dialog is closed first on every outcome. On success
	 * result.message goes to showGiftCode; on failure the server or error message is shown with
	 * showToast.
	 */
	public void claimGift(int giftId) {
		Map<String, String> params = MessageUtil.getCommonParams();

		// The id is appended as decimal text, so giftId 42 adds "42" to getGiftUrl.
		String url = ServerConfig.getGiftUrl + giftId ;
		PassthroughRequest request = new PassthroughRequest();
		request.send(url, params, new WMHttpCallback() {
			@Override
			public void onSuccess(WMHttpEntity result) {
				try {
					// hideLoading shares a try with the branch below, so if it throws, neither
					// showGiftCode nor showToast runs.
					getView().hideLoading();
					
					if (result.success) {
						LogUtil.error("isCompleted");
						getView().showGiftCode(result.message);
					} else {
						LogUtil.error("isCompleted  no");
						getView().showToast(result.message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(WMError error) {
				try {
					// As in onSuccess, an exception from hideLoading skips the toast.
					getView().hideLoading();
					getView().showToast(error.message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
