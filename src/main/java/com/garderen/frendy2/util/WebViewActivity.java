package com.garderen.frendy2.util;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView 한 개를 보여주는 화면의 상위 클래스.
 * 하위 클래스가 mWebView 를 지정한 뒤 initWebView() 를 부른다.
 */
public class WebViewActivity extends Activity {

    protected WebView mWebView;

    /** 자바스크립트를 켜고 링크를 이 WebView 안에서 연다 */
    protected void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
    }
}
