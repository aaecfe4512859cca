package com.renralia.joshige.suite;

public final class R {
    public static final class anim {
        public static final int popupslider = 0x7f040001;
    }
    public static final class drawable {
        public static final int alert_icon = 0x7f02000c;
    }
    public static final class id {
        public static final int attentionLayout = 0x7f0a0003;
        public static final int topLayout = 0x7f0a0005;
        public static final int bottomLayout = 0x7f0a0007;
        public static final int sampleWebView = 0x7f0a0008;
        public static final int topOverlayView = 0x7f0a0009;
        public static final int webViewProgressBar = 0x7f0a000a;
        public static final int topBanner_close = 0x7f0a000b;
        public static final int banner2 = 0x7f0a000c;
        public static final int secondBanner_layout = 0x7f0a000e;
        public static final int secondWebView = 0x7f0a000f;
        public static final int secondOverlayView = 0x7f0a0010;
        public static final int webViewProgressBar2 = 0x7f0a0011;
        public static final int second_close = 0x7f0a0012;
    }
    public static final class layout {
        public static final int popup = 0x7f030005;
    }
    public static final class string {
        public static final int domain_switch = 0x7f070000;
        public static final int app_site_url = 0x7f070012;
        public static final int app_site_url_for_app_test = 0x7f070013;
        public static final int recover_url = 0x7f07002c;
        public static final int how_to_recover_url = 0x7f07002d;
        public static final int banner_action_path = 0x7f070039;
        public static final int param_pm_id = 0x7f07003a;
        public static final int directMovieTag = 0x7f070055;
    }
}
