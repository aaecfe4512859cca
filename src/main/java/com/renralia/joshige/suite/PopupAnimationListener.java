/*
 * Runs when a popup banner's closing animation ends and decides what comes next from which layer
 * is still showing. A visible second layer is hidden and its web view cleared. Otherwise the top
 * banner is removed, and either the next queued banner is shown or, once the queue is used up, the
 * read time is stored and the activity ends.
 */
package com.renralia.joshige.suite;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;

class PopupAnimationListener implements Animation.AnimationListener {
    final PopupbannerActivity activity;
    PopupAnimationListener(final PopupbannerActivity activity) {
        this.activity = activity;
    }

    public void onAnimationEnd(Animation animation) {
        if (activity.secondLayer.getVisibility() == View.GONE) {
            String nextImage = "";
            // An entry exists only while urlIndex is at most urlCount - 1. With urlCount 3, index
            // 2 is read and index 3 is not; an empty entry counts as none.
            if ( ((activity.urlCount - 1) >= activity.urlIndex) ) {
                nextImage = activity.urls.get(activity.urlIndex);
            }

            activity.topLayout.setVisibility(View.GONE);
            activity.clearWebView(activity.topWebView);
            if (!nextImage.equals("")) {
                activity.showNextBanner();
            } else {
                String time = String.valueOf(System.currentTimeMillis());
                activity.appPrefs.savePopupReadDate(time);
                activity.appPrefs.savePopupIds("");

                if ( (activity.activityName.equals("attention"))) {
                    Intent intent = new Intent(activity, WebviewActivity.class);
                    intent.putExtra("activity_name", "popupBanner");
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    if (!WebviewActivity.skipAppStatusOnce) {
                        WebviewActivity.isResumeCheck = false;
                    }
                    activity.finish();
                }
            }
        } else {
            activity.secondLayer.setVisibility(View.GONE);
            activity.clearWebView(activity.secondWebView);
        }
    }

    public void onAnimationRepeat(Animation animation) {
//do nothing
    }

    public void onAnimationStart(Animation animation) {
//do nothing
    }
}
