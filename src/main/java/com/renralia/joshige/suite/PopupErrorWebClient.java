/*
 * Web view client for the popup's second banner layer that shows a progress bar and the
 * touch-blocking second overlay while a page loads, and hides both when the load finishes.
 */
package com.renralia.joshige.suite;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PopupErrorWebClient extends WebViewClient {
    final PopupbannerActivity activity;

    public PopupErrorWebClient(PopupbannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView v, String url) {
        activity.secondProgressBar.setVisibility(View.GONE);
        activity.secondOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView v, String url, Bitmap favicon) {
        activity.secondProgressBar.setVisibility(View.VISIBLE);
        activity.secondOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only connection, unknown, timeout and host lookup errors clear the second web view, hide
        // its layout and show the communication error dialog; other error codes change nothing
        // here.
        switch (errorCode) {
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_UNKNOWN:
            case WebViewClient.ERROR_TIMEOUT:
            case WebViewClient.ERROR_HOST_LOOKUP:
                activity.clearWebView(activity.secondWebView);
                activity.secondWebLayout.setVisibility(View.GONE);

                activity.showCommErrorDialog();
                break;
        }
    }
}
