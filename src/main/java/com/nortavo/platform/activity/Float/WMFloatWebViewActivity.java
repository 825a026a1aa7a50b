/*
 * Shows a web page in the floating window. The Intent supplies the title, the url and a "blank"
 * flag, and the url's query is merged with common parameters and rebuilt before WebViewHelper
 * loads it with a progress bar. Link clicks either open in an outside app or load in the same
 * WebView, and back walks the WebView history first.
 */
package com.nortavo.platform.activity.Float;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.WebViewHelper;
import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.presenter.Float.WebViewPresenter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * @description 浮点小窗口网页页面
 */
public class WMFloatWebViewActivity extends WMFloatBaseActivity {
    /**
     * True by default: links leave for another app unless the Intent's "blank" extra is false.
     */
    Boolean useExternalBrowser = true;
    protected WebView webView;
    private String url;
    private String title;
    @Override
    protected BasePresenter createPresenter() {
        return new WebViewPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutName = "wm_activity_float_webview";
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();
        title = mIntent.getStringExtra("title");
        setTitle(title);
        url = mIntent.getStringExtra("url");
        useExternalBrowser = mIntent.getBooleanExtra("blank", true);

        // The url's own query parameters are put after the common ones, so on a duplicate key the
        // url's value wins. If the url is malformed, only the common parameters are used.
        HashMap<String, String> hashMap = MessageUtil.getCommonParams();
        URL url2;
        try {
            url2 = new URL(url);
            HashMap<String, String> queryMap = MessageUtil.parseQuery(url2.getQuery(), true);
            if (queryMap != null) {
                hashMap.putAll(queryMap);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        LogUtil.error("URL start:" + url);
        if (url.length()>0) {
            String[] parts = url.split("[?]");
            url = parts[0] + "?" +MessageUtil.buildQuery(hashMap, true);
        }
        LogUtil.error("URL finish:" + url);
        webView = (WebView) findViewById(ResourceUtil.getId(this,"wm_float_webview"));
        ProgressBar progressBar = (ProgressBar) findViewById(ResourceUtil.getId(this, "wm_float_webview_progressbar"));
        WebViewHelper.loadUrl(webView, progressBar, url,
                new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(
                            WebView view, String url) {
                        if(useExternalBrowser){
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // No app handles this link: the page stays as it is.
                                e.printStackTrace();
                            }
                        }else{
                            view.loadUrl(url);
                        }
                        // Returning true in both branches stops the WebView from loading the link
                        // on its own, so only the code above decides where it goes.
                        return true;
                    }

                });
     }

    @Override
    protected final void goBack() {
        // Back steps through the page history first and leaves through the base class only when
        // there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.goBack();
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
