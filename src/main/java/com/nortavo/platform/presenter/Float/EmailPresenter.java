/*
 * Presenter for a mail view that fetches the current app's email list, marks one email read and
 * deletes one. The fetched list is stored in emailList and the view is told to show it. readEmail
 * and removeEmail act on whichever email the setters last chose: both use emailId, and removeEmail
 * also uses emailPos to drop the entry from the local list. Server outcomes for read and remove
 * are only logged and never reach the view.
 */
package com.nortavo.platform.presenter.Float;

import com.nortavo.platform.common.GlobalState;
import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.model.WMMessage;
import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.request.MessageListRequest;
import com.nortavo.platform.request.PassthroughRequest;
import com.nortavo.platform.viewinterface.Float.EmailView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EmailPresenter extends BasePresenter<EmailView> {
	/**
	 * Replaced only by a successful loadEmails or by setEmailList, so it is null until then, and
	 * removeEmail needs it filled first.
	 */
	private List<WMMessage> emailList;
	/**
	 * Appended to the read and remove URLs, and defaults to 0 if never set.
	 */
	private int emailId;
	/**
	 * Index into emailList used by removeEmail, so it must lie within the list's current bounds.
	 */
	private int emailPos;

	public List<WMMessage> getEmailList() {
		return emailList;
	}

	public void setEmailList(List<WMMessage> wmEmailList) {
		emailList = wmEmailList;
	}

	public void setEmailId(int emailId) {
		this.emailId = emailId;
	}

	public void setEmailPos(int emailPos) {
		this.emailPos = emailPos;
	}

	public void loadEmails() {
		Map<String, String> params = MessageUtil.getCommonParams();

		// The app key is appended straight after userEmailUrl with no separator added here.
		String url = ServerConfig.userEmailUrl + GlobalState.getInstance().appKey;
		MessageListRequest request = new MessageListRequest();
		request.send(url, params, new WMHttpCallback() {
			@Override
			public void onSuccess(WMHttpEntity result) {
				// A response with success false leaves the list and view untouched, and onError
				// below does nothing either.
				if (result.success) {
					setEmailList((List<WMMessage>) result.object);
					LogUtil.error(getEmailList().toString());

					try {
						// Exceptions from getView or showEmails are caught and printed so they
						// stay inside this callback.
						getView().showEmails();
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

	public void readEmail() {
		HashMap<String, String> params = MessageUtil.getCommonParams();

		PassthroughRequest request = new PassthroughRequest();
		request.send(ServerConfig.userEmailReadUrl + emailId, params, new WMHttpCallback() {
			@Override
			public void onSuccess(WMHttpEntity result) {
				LogUtil.info("readEmail success");
			}

			@Override
			public void onError(WMError error) {
				LogUtil.info("readEmail error,"+error.toString());
			}
		});
	}

	public void removeEmail() {
		// Because emailPos is an int, List.remove(int) removes by index rather than by value. The
		// local entry is dropped before the request is sent and is not put back if the server call
		// fails.
		emailList.remove(emailPos);
		
		HashMap<String, String> params = MessageUtil.getCommonParams();

		PassthroughRequest request = new PassthroughRequest();
		request.send(ServerConfig.userEmailRemoveUrl + emailId, params, new WMHttpCallback() {
			@Override
			public void onSuccess(WMHttpEntity result) {
				LogUtil.info("removeEmail success");
			}

			@Override
			public void onError(WMError error) {
				LogUtil.info("removeEmail error,"+error.toString());
			}
		});
	}
}
