package com.solvavex.solitaire.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page named by the "SA_url" extra (Utils.launchUrlInGame) inside the app; back closes
 * it.
 */
public class SAWebView extends Activity {

    public static final String EXTRA_URL = "SA_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // JavaScript stays off, the WebView default.
        WebView webView = new WebView(this);
        // Without a client, redirects and links would leave the app for a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Back finishes the activity; it doesn't step back through the page history.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
