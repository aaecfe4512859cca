/*
 * Touch handler that consumes every touch while the second overlay is visible, which the second
 * layer's web client does during page loads, and lets touches through otherwise.
 */
package com.renralia.joshige.suite;

import android.view.MotionEvent;
import android.view.View;

class PopupSecondOverlayTouchListener implements View.OnTouchListener {
    final PopupbannerActivity activity;
    PopupSecondOverlayTouchListener(PopupbannerActivity activity) {
        this.activity = activity;
    }
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        if (activity.secondOverlay.getVisibility() == View.VISIBLE) {
            consumed = true;
        }	
        return consumed;
    }
}
