/*
 * Loads the address passed under WEB_URL into a WebView with JavaScript on, keeping navigation
 * inside the view.
 */
package com.app.funsnap.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.funsnap.R;
import com.app.funsnap.base.MyApplication;

public class WebViewActivity extends BaseActivity{

    private WebView mWebView;
    /**
     * Intent extra key under which callers pass the address to load.
     */
    public static final String WEB_URL = "WEB_URL";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        MyApplication.getInstance().addActivity(this);
        initView();
        initData();

    }

    private void initData() {
        String url = getIntent().getStringExtra(WEB_URL);
        // Looks the view up again; initView already found it.
        mWebView = findViewById(R.id.act_web_view);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks in this WebView instead of handing them to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }

    private void initView() {
        mWebView = findViewById(R.id.act_web_view);

    }
}
