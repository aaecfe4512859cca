package com.renralia.joshige.suite;

class PopupUrlWebClientVariant extends PopupUrlWebClient {
    final PopupbannerActivity activity2;
    PopupUrlWebClientVariant(PopupbannerActivity activity1, PopupbannerActivity activity2) {
        super(activity1);
        this.activity2 = activity2;
    }
}
