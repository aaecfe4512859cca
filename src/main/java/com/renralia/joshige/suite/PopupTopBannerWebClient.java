package com.renralia.joshige.suite;

class PopupTopBannerWebClient extends PopupUrlWebClient {
    final PopupbannerActivity popupActivity;
    PopupTopBannerWebClient(PopupbannerActivity activity, PopupbannerActivity popupActivity) {
        super(activity);
        this.popupActivity = popupActivity;
    }
}
