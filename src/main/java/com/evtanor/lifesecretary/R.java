package com.evtanor.lifesecretary;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int business_badge_bg = 2130837506;
        public static int business_brand_primary = 2130837507;
        public static int business_card_background = 2130837508;
        public static int business_divider = 2130837509;
        public static int business_hero_stat_text = 2130837510;
        public static int business_input_quiet_text = 2130837511;
        public static int business_page_background = 2130837512;
        public static int business_safety_chip_text = 2130837513;
        public static int business_success = 2130837514;
        public static int business_text_primary = 2130837515;
        public static int business_text_secondary = 2130837516;
        public static int ds_background = 2130837519;
        public static int ds_border = 2130837520;
        public static int ds_danger = 2130837521;
        public static int ds_primary_blue = 2130837522;
        public static int ds_primary_blue_dark = 2130837523;
        public static int ds_surface = 2130837524;
        public static int ds_text_muted = 2130837525;
        public static int ds_text_primary = 2130837526;
        public static int ds_text_secondary = 2130837527;
        public static int hero_gradient_end = 2130837528;
        public static int hero_gradient_middle = 2130837529;
        public static int hero_gradient_start = 2130837530;
        public static int hero_icon_chip_end = 2130837531;
        public static int hero_icon_chip_start = 2130837532;
        public static int hero_stat_bar_fill = 2130837533;
        public static int hero_stat_bar_stroke = 2130837534;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int business_card_radius = 2130903040;
        public static int business_nav_divider_height = 2130903041;
        public static int business_nav_min_height = 2130903042;
        public static int business_nav_text_size = 2130903043;
        public static int business_page_padding = 2130903044;
        public static int business_spacing_large = 2130903045;
        public static int business_spacing_small = 2130903046;
        public static int business_spacing_standard = 2130903047;
        public static int ds_button_gap = 2130903055;
        public static int ds_button_height = 2130903056;
        public static int ds_button_horizontal_padding = 2130903057;
        public static int ds_button_stroke = 2130903058;
        public static int ds_card_elevation = 2130903059;
        public static int ds_card_gap = 2130903060;
        public static int ds_card_padding = 2130903061;
        public static int ds_icon_size = 2130903062;
        public static int ds_page_padding = 2130903063;
        public static int ds_radius_button = 2130903064;
        public static int ds_radius_card = 2130903065;
        public static int ds_section_gap = 2130903066;
        public static int home_badge_height = 2130903067;
        public static int home_button_vertical_gap = 2130903068;
        public static int home_footer_top_gap = 2130903069;
        public static int home_hero_top_gap = 2130903070;
        public static int home_input_max_height = 2130903071;
        public static int home_quiet_hint_min_height = 2130903072;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_background = 2130968582;
        public static int ic_launcher_foreground = 2130968583;
        public static int launcher_splash_icon = 2130968584;
        public static int splash_screen = 2130968598;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;
    }

    public static final class string {
        private string() {
        }

        public static int about_official_site_label = 2131296256;
        public static int about_official_site_open = 2131296257;
        public static int about_official_site_url = 2131296258;
        public static int about_title = 2131296259;
        public static int action_account_sync_settings = 2131296260;
        public static int action_ai_analyze = 2131296261;
        public static int action_ai_assistant_mock = 2131296262;
        public static int action_back_home = 2131296263;
        public static int action_cancel = 2131296264;
        public static int action_clear = 2131296265;
        public static int action_close = 2131296266;
        public static int action_configure_sync_service = 2131296267;
        public static int action_create_reminder = 2131296268;
        public static int action_go_to_memory = 2131296269;
        public static int action_hold_to_talk = 2131296270;
        public static int action_life_schedule_settings = 2131296271;
        public static int action_login_register_logout = 2131296272;
        public static int action_query_my_memories = 2131296273;
        public static int action_reliability_settings = 2131296274;
        public static int action_reminder_templates = 2131296275;
        public static int action_save = 2131296276;
        public static int action_save_memory = 2131296277;
        public static int action_save_reminder = 2131296278;
        public static int action_sync_life_memory = 2131296279;
        public static int action_sync_life_memory_demo = 2131296280;
        public static int action_view_all_reminders = 2131296281;
        public static int action_view_analysis = 2131296282;
        public static int action_view_source = 2131296283;
        public static int action_voice_input = 2131296284;
        public static int action_withdraw_last_reminder = 2131296285;
        public static int action_withdraw_last_reminder_toast = 2131296286;
        public static int ai_candidate_checklist_filled_hint = 2131296287;
        public static int ai_candidate_memory_filled_hint = 2131296288;
        public static int ai_candidate_reminder_filled_hint = 2131296289;
        public static int ai_consent_dialog_body = 2131296290;
        public static int ai_consent_dialog_negative = 2131296291;
        public static int ai_consent_dialog_positive = 2131296292;
        public static int ai_consent_dialog_title = 2131296293;
        public static int ai_consent_input_hint_minimal = 2131296294;
        public static int ai_consent_status_disabled = 2131296295;
        public static int ai_consent_status_enabled = 2131296296;
        public static int ai_consent_voice_hint = 2131296297;
        public static int ai_consent_withdraw_body = 2131296298;
        public static int ai_consent_withdraw_button = 2131296299;
        public static int ai_consent_withdraw_cancel = 2131296300;
        public static int ai_consent_withdraw_confirm = 2131296301;
        public static int ai_consent_withdraw_success = 2131296302;
        public static int ai_consent_withdraw_title = 2131296303;
        public static int ai_future_hint = 2131296304;
        public static int ai_input_required_hint = 2131296305;
        public static int ai_page_subtitle = 2131296306;
        public static int ai_query_redirect_hint = 2131296307;
        public static int ai_route_to_local_query = 2131296308;
        public static int ai_suggestion_loading = 2131296309;
        public static int app_title = 2131296311;
        public static int app_version = 2131296312;
        public static int capability_detail_dialog_title = 2131296320;
        public static int capability_detail_open_reliability = 2131296321;
        public static int capability_status_short_summary = 2131296322;
        public static int dialog_title_account_sync_settings = 2131296323;
        public static int dialog_title_reliability_checklist = 2131296324;
        public static int dialog_title_reliability_settings = 2131296325;
        public static int dialog_title_reminder_templates = 2131296326;
        public static int dialog_title_voice_secretary_settings = 2131296327;
        public static int ds_button_danger_example = 2131296328;
        public static int ds_button_primary_example = 2131296329;
        public static int ds_button_secondary_example = 2131296330;
        public static int ds_button_text_example = 2131296331;
        public static int empty_ai_results_description = 2131296332;
        public static int empty_ai_results_title = 2131296333;
        public static int empty_memory_description = 2131296334;
        public static int empty_memory_title = 2131296335;
        public static int empty_reminders_description = 2131296336;
        public static int empty_reminders_title = 2131296337;
        public static int hero_initial_guest = 2131296338;
        public static int hero_next_empty = 2131296339;
        public static int hero_stat_memory = 2131296340;
        public static int hero_stat_pending = 2131296341;
        public static int hero_stat_week = 2131296342;
        public static int hold_to_talk_hint = 2131296343;
        public static int hold_to_talk_release = 2131296344;
        public static int hold_to_talk_release_cancel = 2131296345;
        public static int hold_to_talk_transcribing = 2131296346;
        public static int home_badge_local_short = 2131296347;
        public static int home_badge_synced_long = 2131296348;
        public static int home_badge_synced_short = 2131296349;
        public static int home_footer_subtitle = 2131296350;
        public static int home_input_demo_hint = 2131296351;
        public static int home_input_hint = 2131296352;
        public static int home_input_hint_today = 2131296353;
        public static int home_memory_hint = 2131296354;
        public static int home_quick_create_subtitle = 2131296355;
        public static int home_safety_chip_text = 2131296356;
        public static int home_template_hint = 2131296357;
        public static int home_today_clean_subtitle = 2131296358;
        public static int home_today_clean_title = 2131296359;
        public static int home_voice_compact_hint = 2131296360;
        public static int life_memory_subsection_hint = 2131296361;
        public static int me_page_subtitle = 2131296362;
        public static int memory_empty_card_text = 2131296363;
        public static int memory_page_subtitle = 2131296364;
        public static int memory_query_empty = 2131296365;
        public static int memory_query_no_result_body = 2131296366;
        public static int memory_query_no_result_title = 2131296367;
        public static int memory_query_result_title = 2131296368;
        public static int memory_search_hint = 2131296369;
        public static int memory_sync_card_action_hint = 2131296370;
        public static int memory_sync_card_action_title = 2131296371;
        public static int memory_sync_card_intro = 2131296372;
        public static int memory_sync_card_state_title = 2131296373;
        public static int memory_sync_card_title = 2131296374;
        public static int nav_ai = 2131296375;
        public static int nav_home = 2131296376;
        public static int nav_me = 2131296377;
        public static int nav_memory = 2131296378;
        public static int nav_reminders = 2131296379;
        public static int notification_action_open_app = 2131296380;
        public static int page_ai_subtitle = 2131296381;
        public static int page_me_subtitle = 2131296382;
        public static int page_memory_subtitle = 2131296383;
        public static int page_reminders_subtitle = 2131296384;
        public static int page_skeleton_loading = 2131296385;
        public static int page_skeleton_summary_subtitle = 2131296386;
        public static int page_summary_ai = 2131296387;
        public static int page_summary_me = 2131296388;
        public static int page_summary_memory = 2131296389;
        public static int page_summary_reminders = 2131296390;
        public static int reliability_checklist_footer = 2131296391;
        public static int reliability_checklist_message = 2131296392;
        public static int reliability_checklist_negative = 2131296393;
        public static int reliability_checklist_positive = 2131296394;
        public static int reliability_option_app_details = 2131296395;
        public static int reliability_option_battery = 2131296396;
        public static int reliability_option_bg_test = 2131296397;
        public static int reliability_option_checklist = 2131296398;
        public static int reliability_option_exact_alarm = 2131296399;
        public static int reliability_option_full_screen = 2131296400;
        public static int reliability_option_notification = 2131296401;
        public static int reliability_option_strong_test = 2131296402;
        public static int reliability_settings_subtitle = 2131296403;
        public static int remind_empty_card_text = 2131296404;
        public static int remind_empty_today_text = 2131296405;
        public static int remind_page_subtitle = 2131296406;
        public static int reminder_template_group_soon = 2131296407;
        public static int reminder_template_group_tomorrow = 2131296408;
        public static int reminder_template_group_weekly = 2131296409;
        public static int reminder_template_group_work_life = 2131296410;
        public static int reminder_templates_status_filled = 2131296411;
        public static int reminder_templates_subtitle = 2131296412;
        public static int reminder_templates_toast_filled = 2131296413;
        public static int section_about = 2131296414;
        public static int section_account = 2131296415;
        public static int section_account_and_sync = 2131296416;
        public static int section_account_status = 2131296417;
        public static int section_ai_permissions = 2131296418;
        public static int section_ai_suggestion = 2131296419;
        public static int section_ai_suggestion_short = 2131296420;
        public static int section_life_memory = 2131296421;
        public static int section_life_time = 2131296422;
        public static int section_more_tools = 2131296423;
        public static int section_quick_create = 2131296424;
        public static int section_reminder_reliability = 2131296425;
        public static int section_settings = 2131296426;
        public static int section_sync_config = 2131296427;
        public static int section_sync_status = 2131296428;
        public static int section_today_schedule = 2131296429;
        public static int section_today_schedule_short = 2131296430;
        public static int status_just_rang = 2131296432;
        public static int sync_mode_label_blank = 2131296433;
        public static int sync_mode_label_http_dev = 2131296434;
        public static int sync_mode_label_https = 2131296435;
        public static int sync_mode_label_other = 2131296436;
        public static int sync_server_bottom_warning = 2131296437;
        public static int sync_server_dialog_subtitle = 2131296438;
        public static int sync_server_dialog_title = 2131296439;
        public static int sync_server_input_hint_example = 2131296440;
        public static int sync_server_save_cleared = 2131296441;
        public static int sync_server_save_invalid = 2131296442;
        public static int sync_server_save_success_generic = 2131296443;
        public static int sync_server_save_success_http_dev = 2131296444;
        public static int sync_server_save_success_https = 2131296445;
        public static int sync_server_type_label_http_dev_ip = 2131296446;
        public static int sync_server_type_label_https = 2131296447;
        public static int sync_server_type_label_other = 2131296448;
        public static int sync_server_type_label_unset = 2131296449;
        public static int today_next_item = 2131296450;
        public static int today_no_pending = 2131296451;
        public static int today_no_reminders_hint = 2131296452;
        public static int today_pending_count = 2131296453;
        public static int today_schedule_empty = 2131296454;
        public static int voice_permission_denied_toast = 2131296455;
        public static int voice_permission_granted_toast = 2131296456;
        public static int voice_permission_manual_input_status = 2131296457;
        public static int voice_permission_prep_message = 2131296458;
        public static int voice_permission_prep_negative = 2131296459;
        public static int voice_permission_prep_positive = 2131296460;
        public static int voice_permission_prep_title = 2131296461;
        public static int voice_permission_request_toast = 2131296462;
        public static int voice_secretary_local_voice_hint = 2131296463;
        public static int voice_secretary_local_voice_title = 2131296464;
        public static int voice_secretary_preview_button = 2131296465;
        public static int voice_secretary_preview_hint = 2131296466;
        public static int voice_secretary_preview_title = 2131296467;
        public static int voice_secretary_settings_subtitle = 2131296468;
        public static int voice_secretary_voice_female_chengshu = 2131296469;
        public static int voice_secretary_voice_female_yujie = 2131296470;
        public static int voice_secretary_voice_male_qn_jingying = 2131296471;
        public static int voice_secretary_voice_male_qn_jingying_jingpin = 2131296472;
        public static int voice_secretary_voice_male_qn_qingse = 2131296473;
    }

    public static final class style {
        private style() {
        }

        public static int AlarmTheme = 2131361792;
        public static int AppTheme = 2131361793;
        public static int SplashTheme = 2131361794;
    }
}
