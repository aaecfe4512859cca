package com.renralia.joshige.suite;

import android.view.MotionEvent;
import android.view.View;

class PopupSecondOverlayTouchListener implements View.OnTouchListener {
    final PopupbannerActivity activity;
    PopupSecondOverlayTouchListener(PopupbannerActivity _activity) {
        activity = _activity;
    }
    public boolean onTouch(View v, MotionEvent event) {
        boolean bRet = false;
        if (activity.secondOverlay.getVisibility() == View.VISIBLE) {
            bRet = true;
        }	
        return bRet;
    }
}
