package com.renralia.joshige.suite;

import android.view.MotionEvent;
import android.view.View;

class PopupTopOverlayTouchListener implements View.OnTouchListener {
    final PopupbannerActivity activity;
    PopupTopOverlayTouchListener(PopupbannerActivity _activity) {
        activity = _activity;
    }
    public boolean onTouch(View v, MotionEvent event) {
        boolean bRet = false;
        if (activity.topOverlay.getVisibility() == View.VISIBLE) {
            bRet = true;
        }	
        return bRet;
    }
}
