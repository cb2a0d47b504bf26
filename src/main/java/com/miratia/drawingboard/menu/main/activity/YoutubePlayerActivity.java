/*
 * The activity owns one WebView for its whole life: onCreate loads the page, onPause and onResume
 * pass the lifecycle on to it, and onDestroy destroys it. The back key steps back through the page
 * history before it closes the screen, while the on-screen back button closes it at once.
 */
package com.miratia.drawingboard.menu.main.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.BaseActivity;

/**
 * Shows the YouTube page of the video id given in BUNDLE_ARG_VIDEO_ID in a WebView.
 */
public class YoutubePlayerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key of the intent string extra that onCreate reads as the video id.
     */
    public static final String BUNDLE_ARG_VIDEO_ID = "BUNDLE_ARG_VIDEO_ID";

    private static final String WATCH_URL = "https://www.youtube.com/watch?v=";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String videoId = getIntent().getStringExtra(BUNDLE_ARG_VIDEO_ID);
        setContentView(R.layout.activity_youtube_player);

        findViewById(R.id.activity_youtube_player_btn_back).setOnClickListener(this);

        mWebView = findViewById(R.id.activity_youtube_player_webview);
        // The video page needs scripts to play; links stay inside this screen.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        // Uri.encode escapes the id so that it stays a single query value. For example, an id
        // holding "&" is sent as "%26" and cannot start a second parameter.
        mWebView.loadUrl(WATCH_URL + Uri.encode(videoId));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Lets the page pause while the screen is not in front; onResume undoes this.
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mWebView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mWebView != null) {
            // The field is cleared after destroy, so the null checks here and in onBackPressed
            // skip the destroyed view.
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // If a link was followed inside the page, back returns to the earlier page; only with no
        // history left does the activity close.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_youtube_player_btn_back) {
            finish();
        }
    }
}
