/*
 * Web view client for the popup's top banner. It shows the top overlay and progress bar during
 * loads and turns the main connection errors into the communication error dialog. It also
 * intercepts links that use the banner scheme; their at-separated parameters either open an
 * outside viewer or load a page into the second layer, sized either full screen or to the banner.
 */
package com.renralia.joshige.suite;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

class PopupUrlWebClient extends WebViewClient {
    final PopupbannerActivity activity;

    public PopupUrlWebClient(PopupbannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView v, String url) {
        activity.topOverlay.setVisibility(View.GONE);
        activity.topProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView v, String url, Bitmap favicon) {
        activity.topOverlay.setVisibility(View.VISIBLE);
        activity.topProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only these four error codes react; they clear the top web view and hide bottomLayout
        // before the dialog appears.
        switch (errorCode) {
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_UNKNOWN:
            case WebViewClient.ERROR_TIMEOUT:
            case WebViewClient.ERROR_HOST_LOOKUP:
                activity.clearWebView(activity.topWebView);
                activity.bottomLayout.setVisibility(View.GONE);

                activity.showCommErrorDialog();
                break;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = false;
        if (url.startsWith(activity.getString(R.string.banner_scheme))) {
            url = url.replace(activity.getString(R.string.banner_scheme), "");
            String banner_url = activity.appPrefs.getAtSeparatedParam(url, activity.getString(R.string.banner_url));
            String banner_url_s = activity.appPrefs.getAtSeparatedParam(url, activity.getString(R.string.banner_url_s));
            String banner_url_ss = activity.appPrefs.getAtSeparatedParam(url, activity.getString(R.string.banner_url_ss));

            // The parameters are checked in this order and only the first branch taken runs, so
            // banner_url wins over both second-layer forms.
            if (banner_url != "") {
                // banner_url is handed to the system as an ACTION_VIEW intent, so another app
                // opens it.
                Uri uri = Uri.parse(banner_url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } else if (banner_url_s != "") {

                // In the full-screen form the layer covers screenWidth by availableHeight, and the
                // inner page is that height minus three secondTopMargin. Example: availableHeight
                // 1200 and secondTopMargin 40 give 1080, with the page offset 40 from the top. The
                // int casts truncate any fraction.
                RelativeLayout.LayoutParams secondParam = new RelativeLayout.LayoutParams((int) activity.screenWidth, (int) activity.availableHeight);
                activity.secondLayer.setLayoutParams(secondParam);

                float secondWidth = activity.screenWidth;
                float secondHeight = activity.availableHeight - activity.secondTopMargin * 3;

                RelativeLayout.LayoutParams webLayout_secondParam = new RelativeLayout.LayoutParams(
                        (int) secondWidth,
                        (int) secondHeight
                );
                webLayout_secondParam.setMargins(0, (int) activity.secondTopMargin, 0, 0);
                activity.secondWebLayout.setLayoutParams(webLayout_secondParam);
                activity.secondWebView.loadUrl(banner_url_s);
                activity.secondWebLayout.setVisibility(View.VISIBLE);
                activity.secondLayer.setVisibility(View.VISIBLE);

            } else if (banner_url_ss != "") {

                // In the banner-sized form the layer sits at leftMargin, topMargin with the
                // banner's size, and the page inside uses bannerWidth by secondHeight.
                RelativeLayout.LayoutParams secondParam = new RelativeLayout.LayoutParams((int) activity.bannerWidth, (int) activity.bannerHeight);
                secondParam.setMargins((int) activity.leftMargin, (int) activity.topMargin, 0, 0);
                activity.secondLayer.setLayoutParams(secondParam);

                int secondWidth = (int) activity.bannerWidth;
                int secondHeight = (int) activity.secondHeight;
                RelativeLayout.LayoutParams webLayout_secondParam = new RelativeLayout.LayoutParams(
                        secondWidth,
                        secondHeight
                );
                webLayout_secondParam.setMargins(0, (int) activity.secondTopMargin, 0, 0);
                activity.secondWebLayout.setLayoutParams(webLayout_secondParam);
                activity.secondWebView.loadUrl(banner_url_ss);
                activity.secondWebLayout.setVisibility(View.VISIBLE);
                activity.secondLayer.setVisibility(View.VISIBLE);
            }
            handled = true;
        }

        return handled;
    }
}
