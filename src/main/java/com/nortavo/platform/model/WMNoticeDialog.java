/*
 * Shows the notice web page in a centered popup over an activity. show closes any popup still on
 * screen, dims the host window and sizes the popup from the display. It then loads the news URL
 * for the app key into the WebView and opens the popup. Dismissing the popup restores the window
 * and, when a listener was given, reports login completion with the current user. webView and
 * popupWindow are kept in fields, so a later show can dismiss the previous popup.
 */
package com.nortavo.platform.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;

import com.nortavo.platform.common.GlobalState;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.WebViewHelper;
import com.nortavo.platform.listener.WMLoginListener;

public final class WMNoticeDialog {
	public boolean loaded;
	public boolean finished;
	public String url;
	public WebView webView;
	public PopupWindow popupWindow;

	public WMNoticeDialog() {
		loaded = false;
		finished = false;
		url = null;
	}

	public final void show(final Activity context, final WMLoginListener mLoginListener) {

		// A second call replaces the popup rather than stacking a new one; dismissing the old
		// popup also runs its dismiss listener.
		if(popupWindow!=null && popupWindow.isShowing()){
			popupWindow.dismiss();
			popupWindow = null;
		}

		final OnClickListener closeOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the field when clicked, so it dismisses whatever popup is stored then,
				// which is the one this call creates.
				popupWindow.dismiss();
			}
		};
		final LayoutParams layoutParams = context.getWindow().getAttributes();
		layoutParams.alpha = 0.5f; // 设置公告页的透明度，弹出公告时的背景色
		LayoutInflater mInflater = LayoutInflater.from(context);
		View popupView = mInflater.inflate(ResourceUtil.getLayoutId(context,"wm_game_news_view"), null);
		WindowManager windowManager = context.getWindowManager();
		int w;
		int h;
		// Width is 80% of the display in both orientations; height is 60% in portrait and 80% in
		// landscape. For example, a 1080x1920 portrait display gives a 864x1152 popup.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			w = (int) (windowManager.getDefaultDisplay().getWidth() * 0.8);
			h = (int) (windowManager.getDefaultDisplay().getHeight() * 0.6);
		} else {
			w = (int) (windowManager.getDefaultDisplay().getWidth() * 0.8);
			h = (int) (windowManager.getDefaultDisplay().getHeight() * 0.8);
		}
		popupView.setMinimumWidth(w);
		popupView.setMinimumHeight(h);


		ImageView btnClose = (ImageView) popupView
				.findViewById(ResourceUtil.getId(context, "btn_close"));
		btnClose.setOnClickListener(closeOnClickListener);

		webView = (WebView) popupView.findViewById(ResourceUtil.getId(context,
						"wm_notice_webview"));
				final ProgressBar progressBar = (ProgressBar) popupView
						.findViewById(ResourceUtil.getId(context,
								"wm_notice_webview_progressbar"));
				WebViewHelper.loadUrl(webView, progressBar,
						ServerConfig.newsUrl + GlobalState.getInstance().appKey,
						new WebViewClient() {
							// Every link is passed to an external ACTION_VIEW activity and true
							// keeps the notice page in the WebView; a URI that no app handles
							// is left alone.
							@Override
							public boolean shouldOverrideUrlLoading(
									WebView view, String url) {
								Uri uri = Uri.parse(url);
								Intent intent = new Intent(
										Intent.ACTION_VIEW, uri);
								try {
									context.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								}
								return true;
							}
						});

		popupWindow = new PopupWindow(popupView, w, h, false);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// 在dismiss中恢复透明度
				layoutParams.alpha = 1f;
				context.getWindow().setAttributes(layoutParams);
				// Only the listener passed to show is told; the base login listener passes null
				// and forwards on its own.
				if (null != mLoginListener){
					mLoginListener.onLoginCompleted(GlobalState.getInstance().currentUser);
				}

			}
		});

		// Applies the 0.5 alpha set earlier; the dismiss listener sets this same params object
		// back to 1.
		context.getWindow().setAttributes(layoutParams);
		// 设置popWindow的显示和消失动画
		popupWindow.setAnimationStyle(ResourceUtil.getStyleId(context,
				"PopupAnimation"));
		// 刷新状态
		popupWindow.update();
	}
}
