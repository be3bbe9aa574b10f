/*
 * Shows an article in a WebView with a title bar whose back button closes the screen. initData and
 * initTitle use the views that findViewById binds, so they need it to have run first; initData
 * enables JavaScript and loads the url from the intent extra.
 */
package com.lannerio.android.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lannerio.android.Config;
import com.lannerio.android.R;

/**
 * 文章详情: shows the page at the "article_content_url" extra in a WebView.
 */
public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleName;
    private WebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_detail;
    }

    @Override
    protected void findViewById() {
        mTitleName = (TextView) findViewById(R.id.title_name);
        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.wv_article);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A default WebViewClient makes links open inside this WebView rather than being handed to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(Config.IntentKey.ARTICLE_CONTENT_URL));
    }

    @Override
    protected void initTitle() {
        mTitleName.setText(R.string.jz_title_article_detail);
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the back view is given this listener, so other ids never reach here.
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
