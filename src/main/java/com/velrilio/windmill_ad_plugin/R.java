package com.velrilio.windmill_ad_plugin;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static int ad_logo = 2114453583;
        public static int btn_bg_creative = 2114453760;
        public static int sig_dislike = 2114454221;
        public static int sig_logo = 2114454240;
    }
    public static final class id {
        private id() {}
        public static int ad_info_container = 2114584642;
        public static int btn_cta = 2114584849;
        public static int channel_ad_logo = 2114584878;
        public static int custom_container = 2114584919;
        public static int img_1 = 2114585037;
        public static int img_2 = 2114585038;
        public static int img_3 = 2114585039;
        public static int img_logo = 2114585040;
        public static int img_poster = 2114585041;
        public static int iv_dislike = 2114585047;
        public static int media_layout = 2114585801;
        public static int native_3img_ad_container = 2114586045;
        public static int text_desc = 2114586280;
        public static int text_title = 2114586281;
    }
    public static final class layout {
        private layout() {}
        public static int native_ad_item_normal = 2114781526;
    }
    public static final class raw {
        private raw() {}
        public static int keep = 2115043328;
    }
    public static final class xml {
        private xml() {}
        public static int file_paths = 2115305474;
        public static int gdt_file_path = 2115305477;
        public static int klevin_provider_paths = 2115305479;
        public static int mb_provider_paths = 2115305481;
        public static int mimo_file_paths = 2115305483;
        public static int network_security_config = 2115305484;
        public static int sigmob_provider_paths = 2115305486;
    }
}
