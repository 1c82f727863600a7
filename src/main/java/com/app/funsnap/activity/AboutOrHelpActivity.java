package com.app.funsnap.activity;

import android.os.Bundle;

/**
 * Shows the web page given in extra "url" (WebViewActivity reads WEB_URL).
 */
public class AboutOrHelpActivity extends WebViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(WEB_URL, getIntent().getStringExtra("url"));
        super.onCreate(savedInstanceState);
    }
}
