package com.renralia.joshige.suite;

class PopupErrorWebClientVariant extends PopupErrorWebClient {
    final PopupbannerActivity activity3;
    PopupErrorWebClientVariant(PopupbannerActivity activity1, PopupbannerActivity activity3) {
        super(activity1);
        this.activity3 = activity3;
    }
}
