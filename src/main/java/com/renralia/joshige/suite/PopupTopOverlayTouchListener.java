/*
 * Touch handler that consumes touches while the top overlay is visible, as it is during top web
 * view page loads, so nothing underneath reacts.
 */
package com.renralia.joshige.suite;

import android.view.MotionEvent;
import android.view.View;

class PopupTopOverlayTouchListener implements View.OnTouchListener {
    final PopupbannerActivity activity;
    PopupTopOverlayTouchListener(PopupbannerActivity activity) {
        this.activity = activity;
    }
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        if (activity.topOverlay.getVisibility() == View.VISIBLE) {
            consumed = true;
        }	
        return consumed;
    }
}
