/*
 * Hosts one WebView from the layout. launch passes the address as the "url" extra; init enables
 * JavaScript and DOM storage, wires the title, progress and download callbacks, and loads the
 * address. onBackPressed checks the WebView's history before falling back to the default
 * behaviour, and onDestroy destroys the WebView.
 */
package com.evrovex.pps.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovex.pps.R;
import com.evrovex.pps.utils.WebViewDownloadService;

import swipeback.app.SwipeBaseActivity;

/**
 * In-app browser for the "url" extra. Links stay inside, the page title becomes the title bar,
 * downloads go to WebViewDownloadService, Back steps back through the page history first.
 */
public class WebViewActivity extends SwipeBaseActivity {

    private WebView mWebView;

    public static void launch(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setStatusTextColorDark(true);
        final TextView title = findViewById(R.id.tv_title_bar_name);
        final ProgressBar progressBar = findViewById(R.id.progress_bar);
        mWebView = findViewById(R.id.web_view);
        findViewById(R.id.iv_title_bar_left).setOnClickListener(v -> finish());

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A default WebViewClient makes the WebView load clicked links itself instead of handing
        // them to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar stays visible while loading and is hidden once progress reaches 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String text) {
                title.setText(text);
            }
        });
        // Only the URL reaches the service. The user agent, content disposition, MIME type and
        // length are not passed on.
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent service = new Intent(WebViewActivity.this, WebViewDownloadService.class);
            service.putExtra("url", url);
            startService(service);
        });
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press before init has set the field.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Frees the WebView's internal resources; it must not be used after this.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
