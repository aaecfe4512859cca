package com.renralia.joshige.suite;

class PopupSecondBannerWebClient extends PopupErrorWebClient {
    final PopupbannerActivity popupActivity;
    PopupSecondBannerWebClient(PopupbannerActivity activity, PopupbannerActivity popupActivity) {
        super(activity);
        this.popupActivity = popupActivity;
    }
}
