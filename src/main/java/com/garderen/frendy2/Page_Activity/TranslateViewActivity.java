/*
 * Shows a web page inside the app. The page's WebView is set up through the WebViewActivity
 * parent's initWebView and then loads the address passed in the launching intent's url extra.
 */
package com.garderen.frendy2.Page_Activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.garderen.frendy2.R;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.WebViewActivity;

public class TranslateViewActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translateview);
        mWebView = (WebView) findViewById(R.id.webview);

        initWebView();

        Intent intent = getIntent();
        String turl = intent.getStringExtra("url");
        Logs.Debug("TrnaslateUrl: " + turl);
        mWebView.loadUrl(turl);
    }
}
