package androidx.asynclayoutinflater;

public final class R
{
    public static final class attr
    {
        public static int alpha = 2114191418;
        
        public static int font = 2114191570;
        
        public static int fontProviderAuthority = 2114191572;
        
        public static int fontProviderCerts = 2114191573;
        
        public static int fontProviderFetchStrategy = 2114191575;
        
        public static int fontProviderFetchTimeout = 2114191576;
        
        public static int fontProviderPackage = 2114191577;
        
        public static int fontProviderQuery = 2114191578;
        
        public static int fontStyle = 2114191580;
        
        public static int fontVariationSettings = 2114191581;
        
        public static int fontWeight = 2114191582;
        
        public static int ttcIndex = 2114192024;
    
        private attr() {
        }
    }
    
    public static final class color
    {
        public static int notification_action_color_filter = 2114322586;
        
        public static int notification_icon_bg_color = 2114322587;
        
        public static int ripple_material_light = 2114322602;
        
        public static int secondary_text_default_material_light = 2114322604;
    
        private color() {
        }
    }
    
    public static final class dimen
    {
        public static int compat_button_inset_horizontal_material = 2114388074;
        
        public static int compat_button_inset_vertical_material = 2114388075;
        
        public static int compat_button_padding_horizontal_material = 2114388076;
        
        public static int compat_button_padding_vertical_material = 2114388077;
        
        public static int compat_control_corner_material = 2114388078;
        
        public static int compat_notification_large_icon_max_height = 2114388079;
        
        public static int compat_notification_large_icon_max_width = 2114388080;
        
        public static int notification_action_icon_size = 2114388372;
        
        public static int notification_action_text_size = 2114388373;
        
        public static int notification_big_circle_margin = 2114388374;
        
        public static int notification_content_margin_start = 2114388375;
        
        public static int notification_large_icon_height = 2114388376;
        
        public static int notification_large_icon_width = 2114388377;
        
        public static int notification_main_column_padding_top = 2114388378;
        
        public static int notification_media_narrow_margin = 2114388379;
        
        public static int notification_right_icon_size = 2114388380;
        
        public static int notification_right_side_padding_top = 2114388381;
        
        public static int notification_small_icon_background_padding = 2114388382;
        
        public static int notification_small_icon_size_as_large = 2114388383;
        
        public static int notification_subtext_size = 2114388384;
        
        public static int notification_top_pad = 2114388385;
        
        public static int notification_top_pad_large_text = 2114388386;
    
        private dimen() {
        }
    }
    
    public static final class drawable
    {
        public static int notification_action_background = 2114454204;
        
        public static int notification_bg = 2114454205;
        
        public static int notification_bg_low = 2114454206;
        
        public static int notification_bg_low_normal = 2114454207;
        
        public static int notification_bg_low_pressed = 2114454208;
        
        public static int notification_bg_normal = 2114454209;
        
        public static int notification_bg_normal_pressed = 2114454210;
        
        public static int notification_icon_background = 2114454211;
        
        public static int notification_template_icon_bg = 2114454213;
        
        public static int notification_template_icon_low_bg = 2114454214;
        
        public static int notification_tile_bg = 2114454215;
        
        public static int notify_panel_notification_icon_bg = 2114454216;
    
        private drawable() {
        }
    }
    
    public static final class id
    {
        public static int action_container = 2114584625;
        
        public static int action_divider = 2114584627;
        
        public static int action_image = 2114584630;
        
        public static int action_text = 2114584638;
        
        public static int actions = 2114584639;
        
        public static int async = 2114584691;
        
        public static int blocking = 2114584839;
        
        public static int chronometer = 2114584881;
        
        public static int forever = 2114585020;
        
        public static int icon = 2114585031;
        
        public static int icon_group = 2114585033;
        
        public static int info = 2114585042;
        
        public static int italic = 2114585044;
        
        public static int line1 = 2114585771;
        
        public static int line3 = 2114585772;
        
        public static int normal = 2114586072;
        
        public static int notification_background = 2114586073;
        
        public static int notification_main_column = 2114586075;
        
        public static int notification_main_column_container = 2114586076;
        
        public static int right_icon = 2114586110;
        
        public static int right_side = 2114586111;
        
        public static int tag_transition_group = 2114586272;
        
        public static int tag_unhandled_key_event_manager = 2114586273;
        
        public static int tag_unhandled_key_listeners = 2114586274;
        
        public static int text = 2114586276;
        
        public static int text2 = 2114586277;
        
        public static int time = 2114586283;
        
        public static int title = 2114586285;
    
        private id() {
        }
    }
    
    public static final class integer
    {
        public static int status_bar_notification_info_maxnum = 2114650123;
    
        private integer() {
        }
    }
    
    public static final class layout
    {
        public static int notification_action = 2114781527;
        
        public static int notification_action_tombstone = 2114781528;
        
        public static int notification_template_custom_big = 2114781535;
        
        public static int notification_template_icon_group = 2114781536;
        
        public static int notification_template_part_chronometer = 2114781540;
        
        public static int notification_template_part_time = 2114781541;
    
        private layout() {
        }
    }
    
    public static final class string
    {
        public static int status_bar_notification_info_overflow = 2115109085;
    
        private string() {
        }
    }
    
    public static final class style
    {
        public static int TextAppearance_Compat_Notification = 2115174745;
        
        public static int TextAppearance_Compat_Notification_Info = 2115174746;
        
        public static int TextAppearance_Compat_Notification_Line2 = 2115174748;
        
        public static int TextAppearance_Compat_Notification_Time = 2115174751;
        
        public static int TextAppearance_Compat_Notification_Title = 2115174753;
        
        public static int Widget_Compat_NotificationActionContainer = 2115174865;
        
        public static int Widget_Compat_NotificationActionText = 2115174866;
    
        private style() {
        }
    }
    
    public static final class styleable
    {
        public static int ColorStateListItem_alpha = 3;
        
        public static int ColorStateListItem_android_alpha = 1;
        
        public static int ColorStateListItem_android_color;
        
        public static int ColorStateListItem_android_lStar = 2;
        
        public static int ColorStateListItem_lStar = 4;
        
        public static int FontFamilyFont_android_font;
        
        public static int FontFamilyFont_android_fontStyle = 2;
        
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        
        public static int FontFamilyFont_android_fontWeight = 1;
        
        public static int FontFamilyFont_android_ttcIndex = 3;
        
        public static int FontFamilyFont_font = 5;
        
        public static int FontFamilyFont_fontStyle = 6;
        
        public static int FontFamilyFont_fontVariationSettings = 7;
        
        public static int FontFamilyFont_fontWeight = 8;
        
        public static int FontFamilyFont_ttcIndex = 9;
        
        public static int FontFamily_fontProviderAuthority;
        
        public static int FontFamily_fontProviderCerts = 1;
        
        public static int FontFamily_fontProviderFallbackQuery = 2;
        
        public static int FontFamily_fontProviderFetchStrategy = 3;
        
        public static int FontFamily_fontProviderFetchTimeout = 4;
        
        public static int FontFamily_fontProviderPackage = 5;
        
        public static int FontFamily_fontProviderQuery = 6;
        
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        
        public static int GradientColorItem_android_color;
        
        public static int GradientColorItem_android_offset = 1;
        
        public static int GradientColor_android_centerColor = 7;
        
        public static int GradientColor_android_centerX = 3;
        
        public static int GradientColor_android_centerY = 4;
        
        public static int GradientColor_android_endColor = 1;
        
        public static int GradientColor_android_endX = 10;
        
        public static int GradientColor_android_endY = 11;
        
        public static int GradientColor_android_gradientRadius = 5;
        
        public static int GradientColor_android_startColor;
        
        public static int GradientColor_android_startX = 8;
        
        public static int GradientColor_android_startY = 9;
        
        public static int GradientColor_android_tileMode = 6;
        
        public static int GradientColor_android_type = 2;
        
        public static int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359,
                R.attr.alpha, 2114191775};
        
        public static int[] FontFamily =
                new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderCerts,
                        2114191574, R.attr.fontProviderFetchStrategy,
                        R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage,
                        R.attr.fontProviderQuery, 2114191579};
        
        public static int[] FontFamilyFont =
                new int[]{16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font,
                        R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight,
                        R.attr.ttcIndex};
        
        public static int[] GradientColor =
                new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                        16843275, 16844048, 16844049, 16844050, 16844051};
        
        public static int[] GradientColorItem = new int[]{16843173, 16844052};
    
        private styleable() {
        }
    }
    
    private R()
    {
    }
}
