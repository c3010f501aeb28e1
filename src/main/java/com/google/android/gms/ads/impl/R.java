package com.google.android.gms.ads.impl;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int admob_close_button_black_circle_white_cross;
        public static final int admob_close_button_white_circle_black_cross;
        public static final int admob_close_button_white_cross;
        public static final int offline_dialog_background = 2131231027;
        public static final int offline_dialog_default_icon_42dp = 2131231028;

        static {
            admob_close_button_black_circle_white_cross = 2131230799;
            admob_close_button_white_circle_black_cross = 2131230800;
            admob_close_button_white_cross = 2131230801;
        }

        private drawable() {
        }
    }

    public static final class id {
        public static final int offline_dialog_advertiser_name;
        public static final int offline_dialog_image;
        public static final int offline_dialog_text = 2131362170;

        static {
            offline_dialog_advertiser_name = 2131362168;
            offline_dialog_image = 2131362169;
        }

        private id() {
        }
    }

    public static final class layout {
        public static final int offline_ads_dialog;

        static {
            offline_ads_dialog = 2131558510;
        }

        private layout() {
        }
    }

    public static final class string {
        public static final int native_body;
        public static final int native_headline;
        public static final int native_media_view;
        public static final int notifications_permission_confirm;
        public static final int notifications_permission_decline;
        public static final int notifications_permission_title;
        public static final int offline_dialog_image_description = 2131886227;
        public static final int offline_dialog_text;
        public static final int offline_notification_title;
        public static final int offline_notification_title_with_advertiser;
        public static final int offline_opt_in_confirm;
        public static final int offline_opt_in_decline;
        public static final int offline_opt_in_message;
        public static final int offline_opt_in_title;
        public static final int s1;
        public static final int s2;
        public static final int s3;
        public static final int s4;
        public static final int s5;
        public static final int s6;
        public static final int s7;
        public static final int watermark_label_prefix;

        static {
            native_body = 2131886220;
            native_headline = 2131886221;
            native_media_view = 2131886222;
            notifications_permission_confirm = 2131886224;
            notifications_permission_decline = 2131886225;
            notifications_permission_title = 2131886226;
            offline_dialog_text = 2131886228;
            offline_notification_title = 2131886229;
            offline_notification_title_with_advertiser = 2131886230;
            offline_opt_in_confirm = 2131886231;
            offline_opt_in_decline = 2131886232;
            offline_opt_in_message = 2131886233;
            offline_opt_in_title = 2131886234;
            s1 = 2131886237;
            s2 = 2131886238;
            s3 = 2131886239;
            s4 = 2131886240;
            s5 = 2131886241;
            s6 = 2131886242;
            s7 = 2131886243;
            watermark_label_prefix = 2131886249;
        }

        private string() {
        }
    }
}
