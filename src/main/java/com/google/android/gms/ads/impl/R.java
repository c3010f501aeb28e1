package com.google.android.gms.ads.impl;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int admob_close_button_black_circle_white_cross = 2131230799;
        public static final int admob_close_button_white_circle_black_cross = 2131230800;
        public static final int admob_close_button_white_cross = 2131230801;
        public static final int offline_dialog_background = 2131231027;
        public static final int offline_dialog_default_icon_42dp = 2131231028;

        private drawable() {
        }
    }

    public static final class id {
        public static final int offline_dialog_advertiser_name = 2131362168;
        public static final int offline_dialog_image = 2131362169;
        public static final int offline_dialog_text = 2131362170;

        private id() {
        }
    }

    public static final class layout {
        public static final int offline_ads_dialog = 2131558510;

        private layout() {
        }
    }

    public static final class string {
        public static final int native_body = 2131886220;
        public static final int native_headline = 2131886221;
        public static final int native_media_view = 2131886222;
        public static final int notifications_permission_confirm = 2131886224;
        public static final int notifications_permission_decline = 2131886225;
        public static final int notifications_permission_title = 2131886226;
        public static final int offline_dialog_image_description = 2131886227;
        public static final int offline_dialog_text = 2131886228;
        public static final int offline_notification_title = 2131886229;
        public static final int offline_notification_title_with_advertiser = 2131886230;
        public static final int offline_opt_in_confirm = 2131886231;
        public static final int offline_opt_in_decline = 2131886232;
        public static final int offline_opt_in_message = 2131886233;
        public static final int offline_opt_in_title = 2131886234;
        public static final int s1 = 2131886237;
        public static final int s2 = 2131886238;
        public static final int s3 = 2131886239;
        public static final int s4 = 2131886240;
        public static final int s5 = 2131886241;
        public static final int s6 = 2131886242;
        public static final int s7 = 2131886243;
        public static final int watermark_label_prefix = 2131886249;

        private string() {
        }
    }
}
