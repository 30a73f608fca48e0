package com.privarex.xiaoy;

public final class R {

    public static final class anim {
        public static final int scale_in = 2130968576;
        public static final int umeng_fb_slide_in_from_left = 2130968577;
        public static final int umeng_fb_slide_in_from_right = 2130968578;
        public static final int umeng_fb_slide_out_from_left = 2130968579;
        public static final int umeng_fb_slide_out_from_right = 2130968580;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int sd_capacity = 2131099649;
        public static final int tv_capacity = 2131099648;
        public static final int umeng_fb_color_btn_normal = 2131099651;
        public static final int umeng_fb_color_btn_pressed = 2131099650;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
    }

    public static final class drawable {
        public static final int about_check_update = 2130837504;
        public static final int about_indicator = 2130837505;
        public static final int about_indicator_focused = 2130837506;
        public static final int about_indicator_pressed = 2130837507;
        public static final int about_text = 2130837508;
        public static final int apk_indicator = 2130837509;
        public static final int apk_indicator_focused = 2130837510;
        public static final int apk_indicator_pressed = 2130837511;
        public static final int app_indicator = 2130837512;
        public static final int app_indicator_focused = 2130837513;
        public static final int app_indicator_pressed = 2130837514;
        public static final int app_name = 2130837515;
        public static final int background = 2130837516;
        public static final int cancel_download = 2130837517;
        public static final int crak = 2130837518;
        public static final int dialog_activity_bg = 2130837519;
        public static final int dialog_activity_btn = 2130837520;
        public static final int dialog_activity_line = 2130837521;
        public static final int done = 2130837522;
        public static final int down_indicator = 2130837523;
        public static final int down_pressed = 2130837524;
        public static final int download = 2130837525;
        public static final int game_support_handle = 2130837526;
        public static final int game_support_keybord = 2130837527;
        public static final int game_support_mouse = 2130837528;
        public static final int game_support_remote = 2130837529;
        public static final int game_support_sensor = 2130837530;
        public static final int ic_launcher = 2130837531;
        public static final int install = 2130837532;
        public static final int item_focused = 2130837533;
        public static final int logo = 2130837534;
        public static final int many_delete = 2130837535;
        public static final int many_delete_pressed = 2130837536;
        public static final int many_install = 2130837537;
        public static final int many_install_pressed = 2130837538;
        public static final int many_uninstall = 2130837539;
        public static final int many_uninstall_done = 2130837540;
        public static final int many_uninstall_pressed = 2130837541;
        public static final int multi_select_tag = 2130837542;
        public static final int notice_down_icon = 2130837543;
        public static final int notice_downloaded = 2130837544;
        public static final int np_bg = 2130837545;
        public static final int open = 2130837546;
        public static final int prepare_select = 2130837547;
        public static final int recommend_conver = 2130837548;
        public static final int recommend_cover = 2130837549;
        public static final int recommend_indicator = 2130837550;
        public static final int recommend_indicator_focused = 2130837551;
        public static final int recommend_indicator_pressed = 2130837552;
        public static final int recommend_test_1 = 2130837553;
        public static final int recommend_test_2 = 2130837554;
        public static final int recommend_test_3 = 2130837555;
        public static final int recommend_test_4 = 2130837556;
        public static final int refresh = 2130837557;
        public static final int refresh_pressed = 2130837558;
        public static final int relate1 = 2130837559;
        public static final int relate2 = 2130837560;
        public static final int relate3 = 2130837561;
        public static final int sdcard_no_exist_apk = 2130837562;
        public static final int seal = 2130837563;
        public static final int selector_about_indicator = 2130837564;
        public static final int selector_apk_indicator = 2130837565;
        public static final int selector_app_indicator = 2130837566;
        public static final int selector_check_update = 2130837567;
        public static final int selector_done = 2130837568;
        public static final int selector_focus_effect = 2130837569;
        public static final int selector_item_edit_focused = 2130837570;
        public static final int selector_item_focused = 2130837571;
        public static final int selector_many_delete = 2130837572;
        public static final int selector_many_install = 2130837573;
        public static final int selector_many_uninstall = 2130837574;
        public static final int selector_recommend_indicator = 2130837575;
        public static final int selector_refresh = 2130837576;
        public static final int tab_indicator_pressed = 2130837577;
        public static final int toast_frame = 2130837578;
        public static final int transparent = 2130837579;
        public static final int umeng_common_gradient_green = 2130837580;
        public static final int umeng_common_gradient_orange = 2130837581;
        public static final int umeng_common_gradient_red = 2130837582;
        public static final int umeng_fb_arrow_right = 2130837583;
        public static final int umeng_fb_back_normal = 2130837584;
        public static final int umeng_fb_back_selected = 2130837585;
        public static final int umeng_fb_back_selector = 2130837586;
        public static final int umeng_fb_bar_bg = 2130837587;
        public static final int umeng_fb_btn_bg_selector = 2130837588;
        public static final int umeng_fb_conversation_bg = 2130837589;
        public static final int umeng_fb_gradient_green = 2130837590;
        public static final int umeng_fb_gradient_orange = 2130837591;
        public static final int umeng_fb_gray_frame = 2130837592;
        public static final int umeng_fb_list_item = 2130837593;
        public static final int umeng_fb_list_item_pressed = 2130837594;
        public static final int umeng_fb_list_item_selector = 2130837595;
        public static final int umeng_fb_logo = 2130837596;
        public static final int umeng_fb_point_new = 2130837597;
        public static final int umeng_fb_point_normal = 2130837598;
        public static final int umeng_fb_reply_left_bg = 2130837599;
        public static final int umeng_fb_reply_right_bg = 2130837600;
        public static final int umeng_fb_see_list_normal = 2130837601;
        public static final int umeng_fb_see_list_pressed = 2130837602;
        public static final int umeng_fb_see_list_selector = 2130837603;
        public static final int umeng_fb_statusbar_icon = 2130837604;
        public static final int umeng_fb_submit_selector = 2130837605;
        public static final int umeng_fb_tick_normal = 2130837606;
        public static final int umeng_fb_tick_selected = 2130837607;
        public static final int umeng_fb_tick_selector = 2130837608;
        public static final int umeng_fb_top_banner = 2130837609;
        public static final int umeng_fb_user_bubble = 2130837610;
        public static final int umeng_fb_write_normal = 2130837611;
        public static final int umeng_fb_write_pressed = 2130837612;
        public static final int umeng_fb_write_selector = 2130837613;
        public static final int umeng_update_btn_check_off_focused_holo_light = 2130837614;
        public static final int umeng_update_btn_check_off_holo_light = 2130837615;
        public static final int umeng_update_btn_check_off_pressed_holo_light = 2130837616;
        public static final int umeng_update_btn_check_on_focused_holo_light = 2130837617;
        public static final int umeng_update_btn_check_on_holo_light = 2130837618;
        public static final int umeng_update_btn_check_on_pressed_holo_light = 2130837619;
        public static final int umeng_update_button_cancel_bg_focused = 2130837620;
        public static final int umeng_update_button_cancel_bg_normal = 2130837621;
        public static final int umeng_update_button_cancel_bg_selector = 2130837622;
        public static final int umeng_update_button_cancel_bg_tap = 2130837623;
        public static final int umeng_update_button_check_selector = 2130837624;
        public static final int umeng_update_button_close_bg_selector = 2130837625;
        public static final int umeng_update_button_ok_bg_focused = 2130837626;
        public static final int umeng_update_button_ok_bg_normal = 2130837627;
        public static final int umeng_update_button_ok_bg_selector = 2130837628;
        public static final int umeng_update_button_ok_bg_tap = 2130837629;
        public static final int umeng_update_close_bg_normal = 2130837630;
        public static final int umeng_update_close_bg_tap = 2130837631;
        public static final int umeng_update_dialog_bg = 2130837632;
        public static final int umeng_update_title_bg = 2130837633;
        public static final int umeng_update_wifi_disable = 2130837634;
    }

    public static final class id {
        public static final int app_text = 2131427328;
        public static final int cover_crak = 2131427329;
        public static final int cover_seal = 2131427330;
        public static final int image = 2131427340;
        public static final int manage_layout = 2131427331;
        public static final int many_delete = 2131427335;
        public static final int many_install = 2131427336;
        public static final int many_uninstall = 2131427334;
        public static final int message = 2131427343;
        public static final int mytabhost = 2131427337;
        public static final int photo_content = 2131427338;
        public static final int progress = 2131427342;
        public static final int realtabcontent = 2131427339;
        public static final int sd_capacity = 2131427333;
        public static final int text = 2131427341;
        public static final int tv_capacity = 2131427332;
        public static final int umeng_common_icon_view = 2131427344;
        public static final int umeng_common_notification = 2131427348;
        public static final int umeng_common_notification_controller = 2131427345;
        public static final int umeng_common_progress_bar = 2131427351;
        public static final int umeng_common_progress_text = 2131427350;
        public static final int umeng_common_rich_notification_cancel = 2131427347;
        public static final int umeng_common_rich_notification_continue = 2131427346;
        public static final int umeng_common_title = 2131427349;
        public static final int umeng_fb_back = 2131427353;
        public static final int umeng_fb_contact_header = 2131427352;
        public static final int umeng_fb_contact_info = 2131427355;
        public static final int umeng_fb_contact_update_at = 2131427356;
        public static final int umeng_fb_conversation_contact_entry = 2131427358;
        public static final int umeng_fb_conversation_header = 2131427357;
        public static final int umeng_fb_conversation_list_wrapper = 2131427359;
        public static final int umeng_fb_conversation_umeng_logo = 2131427364;
        public static final int umeng_fb_list_reply_header = 2131427365;
        public static final int umeng_fb_reply_content = 2131427363;
        public static final int umeng_fb_reply_content_wrapper = 2131427361;
        public static final int umeng_fb_reply_date = 2131427366;
        public static final int umeng_fb_reply_list = 2131427360;
        public static final int umeng_fb_save = 2131427354;
        public static final int umeng_fb_send = 2131427362;
        public static final int umeng_update_content = 2131427369;
        public static final int umeng_update_id_cancel = 2131427372;
        public static final int umeng_update_id_check = 2131427370;
        public static final int umeng_update_id_close = 2131427368;
        public static final int umeng_update_id_ignore = 2131427373;
        public static final int umeng_update_id_ok = 2131427371;
        public static final int umeng_update_wifi_indicator = 2131427367;
        public static final int layout_apk = 2131427374;
        public static final int tvCleanCache = 2131427375;
    }

    public static final class layout {
        public static final int activity_cover = 2130903040;
        public static final int activity_main = 2130903041;
        public static final int notification_progress = 2130903042;
        public static final int notification_text = 2130903043;
        public static final int toast = 2130903044;
        public static final int umeng_common_download_notification = 2130903045;
        public static final int umeng_fb_activity_contact = 2130903046;
        public static final int umeng_fb_activity_conversation = 2130903047;
        public static final int umeng_fb_list_header = 2130903048;
        public static final int umeng_fb_list_item = 2130903049;
        public static final int umeng_fb_new_reply_alert_dialog = 2130903050;
        public static final int umeng_update_dialog = 2130903051;
    }

    public static final class menu {
        public static final int main = 2131361792;
    }

    public static final class raw {
        public static final int sound_click = 2131034112;
        public static final int sound_dialog_enter = 2131034113;
        public static final int sound_move = 2131034114;
        public static final int sound_peng = 2131034115;
    }

    public static final class string {
        public static final int UMAppUpdate = 2131230766;
        public static final int UMBreak_Network = 2131230758;
        public static final int UMDialog_InstallAPK = 2131230770;
        public static final int UMGprsCondition = 2131230764;
        public static final int UMIgnore = 2131230768;
        public static final int UMNewVersion = 2131230760;
        public static final int UMNotNow = 2131230767;
        public static final int UMTargetSize = 2131230763;
        public static final int UMToast_IsUpdating = 2131230769;
        public static final int UMUpdateCheck = 2131230771;
        public static final int UMUpdateContent = 2131230761;
        public static final int UMUpdateNow = 2131230765;
        public static final int UMUpdateSize = 2131230762;
        public static final int UMUpdateTitle = 2131230759;
        public static final int action_settings = 2131230721;
        public static final int app_name = 2131230720;
        public static final int hello_world = 2131230722;
        public static final int net_error = 2131230728;
        public static final int net_get_failed = 2131230723;
        public static final int net_network_error = 2131230727;
        public static final int net_post_failed = 2131230724;
        public static final int net_server_error = 2131230725;
        public static final int net_timeout_error = 2131230726;
        public static final int umeng_common_action_cancel = 2131230733;
        public static final int umeng_common_action_continue = 2131230732;
        public static final int umeng_common_action_info_exist = 2131230729;
        public static final int umeng_common_action_pause = 2131230731;
        public static final int umeng_common_download_failed = 2131230739;
        public static final int umeng_common_download_finish = 2131230740;
        public static final int umeng_common_download_notification_prefix = 2131230734;
        public static final int umeng_common_icon = 2131230743;
        public static final int umeng_common_info_interrupt = 2131230730;
        public static final int umeng_common_network_break_alert = 2131230738;
        public static final int umeng_common_patch_finish = 2131230741;
        public static final int umeng_common_pause_notification_prefix = 2131230735;
        public static final int umeng_common_silent_download_finish = 2131230742;
        public static final int umeng_common_start_download_notification = 2131230736;
        public static final int umeng_common_start_patch_notification = 2131230737;
        public static final int umeng_fb_back = 2131230746;
        public static final int umeng_fb_contact_info = 2131230749;
        public static final int umeng_fb_contact_info_hint = 2131230744;
        public static final int umeng_fb_contact_title = 2131230748;
        public static final int umeng_fb_contact_update_at = 2131230745;
        public static final int umeng_fb_notification_content_formatter_multiple_msg = 2131230757;
        public static final int umeng_fb_notification_content_formatter_single_msg = 2131230756;
        public static final int umeng_fb_notification_ticker_text = 2131230755;
        public static final int umeng_fb_powered_by = 2131230754;
        public static final int umeng_fb_reply_content_default = 2131230752;
        public static final int umeng_fb_reply_content_hint = 2131230750;
        public static final int umeng_fb_reply_date_default = 2131230753;
        public static final int umeng_fb_send = 2131230751;
        public static final int umeng_fb_title = 2131230747;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
        public static final int TextAppearance = 2131296259;
        public static final int TextAppearance_Small = 2131296260;
        public static final int myDialogTheme = 2131296258;
    }
}
