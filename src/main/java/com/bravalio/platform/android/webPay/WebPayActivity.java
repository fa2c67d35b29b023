package com.bravalio.platform.android.webPay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web pay page: shows the pay URL given in the "url" extra. Back goes back through the page's
 * history, then leaves; leaving hands RESULT_CANCELED back to the game's activity (request 1019)
 * with the "giftbag_id" extra it was started with, which Xinyd.onActivityResult reports to Unity.
 */
public class WebPayActivity extends Activity {

    public static final int REQUEST_CODE = 1019;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        setResult(RESULT_CANCELED, new Intent().putExtra("giftbag_id", getIntent().getStringExtra("giftbag_id")));
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
