package il.lansafen.moked;

/** Class used to access app resources */
public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int slide_in_left = 2130772012;
        public static int slide_in_right = 2130772013;
        public static int slide_out_left = 2130772014;
        public static int slide_out_right = 2130772015;
    }

    public static final class color {
        private color() {}

        public static int accent = 2131034137;
        public static int alpha_accent = 2131034140;
        public static int alpha_bg = 2131034141;
        public static int alpha_muted = 2131034142;
        public static int alpha_panel = 2131034143;
        public static int alpha_text = 2131034144;
        public static int alpha_warn = 2131034145;
        public static int bg = 2131034152;
        public static int border = 2131034153;
        public static int bottom_nav_item = 2131034154;
        public static int hamal_bg = 2131034226;
        public static int kind_call = 2131034229;
        public static int kind_call_text = 2131034230;
        public static int kind_info = 2131034231;
        public static int kind_info_text = 2131034232;
        public static int kind_sos = 2131034233;
        public static int launcher_bg = 2131034234;
        public static int muted = 2131034889;
        public static int panel = 2131034892;
        public static int progress_arrived = 2131034901;
        public static int progress_completed = 2131034902;
        public static int progress_finished = 2131034903;
        public static int progress_idle = 2131034904;
        public static int progress_taken = 2131034905;
        public static int role_pill_bg_tint = 2131034908;
        public static int role_pill_text_color = 2131034909;
        public static int text = 2131034920;
        public static int tile = 2131034921;
    }

    public static final class drawable {
        private drawable() {}

        public static int alpha_action_bg = 2131165303;
        public static int alpha_action_blue = 2131165304;
        public static int alpha_action_green = 2131165305;
        public static int alpha_action_red = 2131165306;
        public static int alpha_action_warn_bg = 2131165307;
        public static int alpha_action_yellow = 2131165308;
        public static int alpha_lcd_bg = 2131165309;
        public static int alpha_lcd_green = 2131165481;
        public static int alpha_lcd_orange = 2131165479;
        public static int alpha_lcd_red = 2131165480;
        public static int alpha_logo_circle = 2131165310;
        public static int alpha_panel = 2131165311;
        public static int alpha_panel_active = 2131165312;
        public static int alpha_sos_circle = 2131165313;
        public static int badge_call = 2131165316;
        public static int badge_info = 2131165317;
        public static int badge_sos = 2131165318;
        public static int btn_my_location_bg = 2131165323;
        public static int dialog_glass = 2131165482;
        public static int dot_green = 2131165352;
        public static int dot_red = 2131165353;
        public static int event_card_bg = 2131165354;
        public static int glass_button_bg = 2131165355;
        public static int glass_button_outlined_bg = 2131165356;
        public static int glass_card_base = 2131165357;
        public static int group_chip_bg = 2131165360;
        public static int group_chip_bg_hidden = 2131165361;
        public static int group_chip_count_bg = 2131165362;
        public static int group_chip_dot_active = 2131165363;
        public static int group_chip_dot_hidden = 2131165364;
        public static int hamal360_fg_ar = 2131165365;
        public static int hamal360_fg_en = 2131165366;
        public static int hamal360_fg_he = 2131165367;
        public static int hamal360_fg_ru = 2131165368;
        public static int ic_launcher_foreground = 2131165379;
        public static int ic_my_location = 2131165387;
        public static int login_button_bg = 2131165390;
        public static int login_field_bg = 2131165391;
        public static int logo_hamal360 = 2131165392;
        public static int ptt_card_bg = 2131165465;
        public static int ptt_channel_pill = 2131165466;
        public static int ptt_hold_active = 2131165467;
        public static int ptt_hold_idle = 2131165468;
        public static int ptt_peer_chip = 2131165469;
        public static int ptt_peer_chip_active = 2131165470;
        public static int responders_separator = 2131165471;
        public static int settings_card_bg = 2131165472;
        public static int sos_fab_bg = 2131165473;
        public static int sos_fab_ring_active = 2131165474;
        public static int sos_fab_ring_idle = 2131165475;
    }

    public static final class font {
        private font() {}

        public static int heebo = 2131230720;
        public static int heebo_bold = 2131230721;
        public static int heebo_medium = 2131230722;
        public static int heebo_regular = 2131230723;
    }

    public static final class id {
        private id() {}

        public static int action_change_mode = 2131296314;
        public static int action_create_call = 2131296317;
        public static int action_help = 2131296319;
        public static int action_lang_ar = 2131296321;
        public static int action_lang_en = 2131296322;
        public static int action_lang_he = 2131296323;
        public static int action_lang_ru = 2131296324;
        public static int action_lang_system = 2131296325;
        public static int action_logout = 2131296326;
        public static int action_row = 2131296332;
        public static int action_theme_auto = 2131296334;
        public static int action_theme_dark = 2131296335;
        public static int action_theme_light = 2131296336;
        public static int add_device_btn = 2131296340;
        public static int address = 2131296341;
        public static int attach_add_btn = 2131296356;
        public static int attach_dispatcher_label = 2131296357;
        public static int attach_field_label = 2131296358;
        public static int attachments_scroll = 2131296359;
        public static int attachments_strip = 2131296360;
        public static int auth_method_toggle = 2131296361;
        public static int badge = 2131296366;
        public static int bottom_nav = 2131296374;
        public static int brand_subtitle = 2131296379;
        public static int btn_abandon = 2131296380;
        public static int btn_arrived = 2131296381;
        public static int btn_auth_imei = 2131296382;
        public static int btn_auth_user = 2131296383;
        public static int btn_dispatcher = 2131296384;
        public static int btn_finish = 2131296385;
        public static int btn_my_location = 2131296386;
        public static int btn_navigate = 2131296387;
        public static int btn_responder = 2131296388;
        public static int btn_role_dispatcher = 2131296389;
        public static int btn_role_responder = 2131296390;
        public static int bubble = 2131296391;
        public static int caller_block = 2131296395;
        public static int caller_name = 2131296396;
        public static int caller_phone = 2131296397;
        public static int cancel_btn = 2131296398;
        public static int card = 2131296400;
        public static int ch_btn = 2131296913;
        public static int check_update_btn = 2131296410;
        public static int check_update_status = 2131296411;
        public static int close_btn = 2131296420;
        public static int close_event_btn = 2131296421;
        public static int closed_badge = 2131296422;
        public static int confirm_btn = 2131296427;
        public static int conn_status = 2131296429;
        public static int contacts_chip = 2131296920;
        public static int coords = 2131296437;
        public static int counter = 2131296439;
        public static int create_container = 2131296442;
        public static int device_id_card = 2131296460;
        public static int device_id_value = 2131296461;
        public static int devices_count = 2131296462;
        public static int event_attachments = 2131296494;
        public static int event_body = 2131296495;
        public static int event_chip = 2131296496;
        public static int event_dot = 2131296497;
        public static int event_title = 2131296498;
        public static int events_count = 2131296499;
        public static int field_attachments_scroll = 2131296504;
        public static int field_attachments_strip = 2131296505;
        public static int group_chips_row = 2131296527;
        public static int group_chips_scroll = 2131296528;
        public static int group_spinner = 2131296530;
        public static int groups_bar_inner = 2131296533;
        public static int imei_hint = 2131296549;
        public static int inactive_switch = 2131296551;
        public static int info_panel = 2131296555;
        public static int kind_spinner = 2131296563;
        public static int lang_spinner = 2131296565;
        public static int lcd_card = 2131296914;
        public static int login_btn = 2131296576;
        public static int logout_btn = 2131296577;
        public static int map_view = 2131296579;
        public static int members_back = 2131296605;
        public static int members_btn = 2131296916;
        public static int members_channel = 2131296606;
        public static int members_dm_banner = 2131296607;
        public static int members_dm_end = 2131296608;
        public static int members_dm_label = 2131296609;
        public static int members_group_call = 2131296610;
        public static int members_list = 2131296611;
        public static int members_select_toggle = 2131296612;
        public static int members_title = 2131296613;
        public static int menu_language = 2131296614;
        public static int menu_theme = 2131296615;
        public static int message = 2131296616;
        public static int nav_actions = 2131296650;
        public static int nav_events = 2131296651;
        public static int nav_kesher = 2131296652;
        public static int nav_map = 2131296653;
        public static int notes = 2131296669;
        public static int notes_layout = 2131296670;
        public static int notes_send_btn = 2131296671;
        public static int pager = 2131296696;
        public static int password = 2131296702;
        public static int photo = 2131296708;
        public static int pick_on_map_btn = 2131296709;
        public static int picker_map = 2131296710;
        public static int play_last_chip = 2131296919;
        public static int progress = 2131296716;
        public static int ptt_channel_btn = 2131296719;
        public static int ptt_channel_icon = 2131296720;
        public static int ptt_channel_name = 2131296721;
        public static int ptt_dm_banner = 2131296722;
        public static int ptt_dm_label = 2131296723;
        public static int ptt_header = 2131296724;
        public static int ptt_header_icon = 2131296725;
        public static int ptt_hold_btn = 2131296726;
        public static int ptt_members_btn = 2131296727;
        public static int ptt_peers_row = 2131296728;
        public static int ptt_speaking_line = 2131296729;
        public static int ptt_state = 2131296730;
        public static int recordings_btn = 2131296917;
        public static int recycler = 2131296734;
        public static int remember_me = 2131296735;
        public static int request_location_btn = 2131296737;
        public static int request_location_status = 2131296738;
        public static int responders_block = 2131296739;
        public static int responders_container = 2131296740;
        public static int responders_header = 2131296741;
        public static int role_toggle = 2131296747;
        public static int search = 2131296761;
        public static int sos_btn = 2131296789;
        public static int sos_fab_btn = 2131296790;
        public static int sos_fab_ring = 2131296791;
        public static int sos_fab_wrap = 2131296792;
        public static int sos_status = 2131296793;
        public static int sos_upper_btn = 2131296929;
        public static int status_count = 2131296813;
        public static int status_members_inner = 2131296814;
        public static int submit_btn = 2131296819;
        public static int swipe = 2131296821;
        public static int tab_closed = 2131296823;
        public static int tab_open = 2131296824;
        public static int tabs = 2131296825;
        public static int template_spinner = 2131296839;
        public static int tenant_id = 2131296840;
        public static int tenant_layout = 2131296841;
        public static int tenant_value = 2131296842;
        public static int theme_auto = 2131296860;
        public static int theme_dark = 2131296861;
        public static int theme_light = 2131296862;
        public static int theme_toggle = 2131296863;
        public static int time = 2131296864;
        public static int title = 2131296865;
        public static int toolbar = 2131296869;
        public static int user_name_lcd = 2131296915;
        public static int username = 2131296889;
        public static int username_value = 2131296890;
        public static int version_value = 2131296891;
        public static int volume_btn = 2131296928;
        public static int ws_dot = 2131296909;
        public static int ws_status = 2131296910;
    }

    public static final class layout {
        private layout() {}

        public static int activity_address_picker = 2131492892;
        public static int activity_create = 2131492893;
        public static int activity_help = 2131492894;
        public static int activity_image_viewer = 2131492895;
        public static int activity_login = 2131492896;
        public static int activity_main = 2131492897;
        public static int activity_members = 2131492898;
        public static int activity_mode_picker = 2131492899;
        public static int fragment_actions = 2131492916;
        public static int fragment_create = 2131492917;
        public static int fragment_events = 2131492918;
        public static int fragment_kesher = 2131492919;
        public static int fragment_kesher_dispatcher = 2131492920;
        public static int fragment_map = 2131492921;
        public static int fragment_settings = 2131492922;
        public static int item_event = 2131492925;
        public static int item_event_card = 2131492926;
        public static int item_image_viewer = 2131492927;
    }

    public static final class menu {
        private menu() {}

        public static int bottom_nav = 2131623936;
        public static int main_menu = 2131623937;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131689472;
        public static int ic_launcher_ar = 2131689473;
        public static int ic_launcher_ar_round = 2131689474;
        public static int ic_launcher_en = 2131689475;
        public static int ic_launcher_en_round = 2131689476;
        public static int ic_launcher_foreground = 2131689477;
        public static int ic_launcher_he = 2131689478;
        public static int ic_launcher_he_round = 2131689479;
        public static int ic_launcher_round = 2131689480;
        public static int ic_launcher_ru = 2131689481;
        public static int ic_launcher_ru_round = 2131689482;
    }

    public static final class raw {
        private raw() {}

        public static int map_style_dark = 2131820544;
        public static int sos_siren = 2131820545;
        public static int tone_rx_start = 2131820546;
        public static int tone_tx_end = 2131820547;
        public static int tone_tx_start = 2131820548;
    }

    public static final class string {
        private string() {}

        public static int action_create_call = 2131886107;
        public static int actions_abandon = 2131886108;
        public static int actions_arrived = 2131886109;
        public static int actions_finish = 2131886110;
        public static int actions_navigate = 2131886111;
        public static int actions_no_event = 2131886112;
        public static int add_responder = 2131886113;
        public static int all_groups_label = 2131886114;
        public static int app_name = 2131886116;
        public static int attach_add = 2131886118;
        public static int attach_close = 2131886119;
        public static int attach_count = 2131886120;
        public static int attach_counter = 2131886121;
        public static int attach_err_event_closed = 2131886122;
        public static int attach_err_event_missing = 2131886123;
        public static int attach_err_generic = 2131886124;
        public static int attach_err_limit = 2131886125;
        public static int attach_err_network = 2131886126;
        public static int attach_err_server = 2131886127;
        public static int attach_err_too_large = 2131886128;
        public static int attach_err_unauthorized = 2131886129;
        public static int attach_err_unsupported = 2131886130;
        public static int attach_max_reached = 2131886131;
        public static int attach_photos = 2131886132;
        public static int attach_photos_hint = 2131886133;
        public static int attach_remove = 2131886134;
        public static int attach_section_dispatcher = 2131886135;
        public static int attach_section_field = 2131886136;
        public static int attach_upload_failed = 2131886137;
        public static int attach_uploading = 2131886138;
        public static int by_characteristic_header = 2131886145;
        public static int cancelled_by_responder = 2131886153;
        public static int create_address = 2131886176;
        public static int create_address_hint = 2131886177;
        public static int create_kind = 2131886178;
        public static int create_message = 2131886179;
        public static int create_message_hint = 2131886180;
        public static int create_pick_on_map = 2131886181;
        public static int create_request_location = 2131886182;
        public static int create_request_location_failed = 2131886183;
        public static int create_request_location_hint = 2131886184;
        public static int create_request_location_no_phone = 2131886185;
        public static int create_request_location_received = 2131886186;
        public static int create_request_location_sent = 2131886187;
        public static int create_submit = 2131886188;
        public static int create_target_group = 2131886189;
        public static int create_template = 2131886190;
        public static int dialog_add_responder_title = 2131886191;
        public static int dialog_cancel = 2131886192;
        public static int err_cannot_add = 2131886193;
        public static int err_fill_credentials = 2131886194;
        public static int err_fill_message = 2131886195;
        public static int err_generic = 2131886196;
        public static int err_generic_with_msg = 2131886197;
        public static int err_login_failed = 2131886198;
        public static int err_no_devices_in_groups = 2131886199;
        public static int event_close = 2131886202;
        public static int event_close_confirm_msg = 2131886203;
        public static int event_close_confirm_title = 2131886204;
        public static int event_close_failed = 2131886205;
        public static int event_closed = 2131886206;
        public static int event_closing = 2131886207;
        public static int event_fallback_title = 2131886208;
        public static int event_fallback_title_new = 2131886209;
        public static int event_notes_error = 2131886210;
        public static int event_notes_hint = 2131886211;
        public static int event_notes_saved = 2131886212;
        public static int event_notes_saving = 2131886213;
        public static int event_notes_send = 2131886214;
        public static int event_notes_sending = 2131886215;
        public static int help_section_actions_body = 2131886219;
        public static int help_section_actions_title = 2131886220;
        public static int help_section_create_body = 2131886221;
        public static int help_section_create_title = 2131886222;
        public static int help_section_modes_body = 2131886223;
        public static int help_section_modes_title = 2131886224;
        public static int help_section_radio_body = 2131886225;
        public static int help_section_radio_title = 2131886226;
        public static int help_section_settings_body = 2131886227;
        public static int help_section_settings_title = 2131886228;
        public static int help_section_tabs_body = 2131886229;
        public static int help_section_tabs_title = 2131886230;
        public static int help_title = 2131886231;
        public static int invited_count = 2131886234;
        public static int invited_pending = 2131886235;
        public static int kind_call = 2131886237;
        public static int kind_call_full = 2131886238;
        public static int kind_emergency = 2131886239;
        public static int kind_info = 2131886240;
        public static int kind_info_full = 2131886241;
        public static int kind_sos_full = 2131886242;
        public static int lang_ar = 2131886243;
        public static int lang_en = 2131886244;
        public static int lang_he = 2131886245;
        public static int lang_ru = 2131886246;
        public static int lang_system = 2131886247;
        public static int locating_address = 2131886248;
        public static int login_auth_imei = 2131886249;
        public static int login_auth_user = 2131886250;
        public static int login_auto_failed = 2131886251;
        public static int login_auto_in_progress = 2131886252;
        public static int login_brand_dispatcher = 2131886253;
        public static int login_brand_responder = 2131886254;
        public static int login_device_id_caption = 2131886255;
        public static int login_device_id_copied = 2131886256;
        public static int login_device_id_label = 2131886257;
        public static int login_device_id_unavailable = 2131886258;
        public static int login_err_imei_not_registered = 2131886259;
        public static int login_err_imei_unavailable = 2131886260;
        public static int login_footer_notice = 2131886261;
        public static int login_imei_hint = 2131886262;
        public static int login_password = 2131886263;
        public static int login_password_label = 2131886264;
        public static int login_remember_me = 2131886265;
        public static int login_submit = 2131886266;
        public static int login_tenant_label = 2131886267;
        public static int login_username = 2131886268;
        public static int login_username_label = 2131886269;
        public static int menu_change_mode = 2131886308;
        public static int menu_help = 2131886309;
        public static int menu_language = 2131886310;
        public static int menu_logout = 2131886311;
        public static int menu_theme = 2131886312;
        public static int mode_picker_dispatcher = 2131886313;
        public static int mode_picker_dispatcher_desc = 2131886314;
        public static int mode_picker_responder = 2131886315;
        public static int mode_picker_responder_desc = 2131886316;
        public static int mode_picker_subtitle = 2131886317;
        public static int mode_picker_title = 2131886318;
        public static int nav_actions = 2131886381;
        public static int nav_create = 2131886382;
        public static int nav_events = 2131886383;
        public static int nav_events_full = 2131886384;
        public static int nav_kesher = 2131886385;
        public static int nav_map = 2131886386;
        public static int nav_open_events = 2131886387;
        public static int nav_settings = 2131886388;
        public static int no_available_responders = 2131886389;
        public static int no_template = 2131886390;
        public static int notif_call_title = 2131886391;
        public static int notif_channel_desc = 2131886392;
        public static int notif_channel_name = 2131886393;
        public static int notif_emergency_title = 2131886394;
        public static int notif_silence_siren = 2131886395;
        public static int picker_cancel = 2131886401;
        public static int picker_confirm = 2131886402;
        public static int picker_tap_to_set = 2131886403;
        public static int progress_completed = 2131886404;
        public static int progress_en_route = 2131886405;
        public static int progress_idle = 2131886406;
        public static int progress_on_site = 2131886407;
        public static int removed_by_dispatcher = 2131886408;
        public static int responders_count = 2131886409;
        public static int search_events_hint = 2131886410;
        public static int settings_active_events = 2131886415;
        public static int settings_check_update = 2131886416;
        public static int settings_connected = 2131886417;
        public static int settings_connected_devices = 2131886418;
        public static int settings_connection = 2131886419;
        public static int settings_disconnected = 2131886420;
        public static int settings_identity = 2131886421;
        public static int settings_language_section = 2131886422;
        public static int settings_logout = 2131886423;
        public static int settings_server = 2131886424;
        public static int settings_tenant = 2131886425;
        public static int settings_theme_section = 2131886426;
        public static int settings_update_checking = 2131886427;
        public static int settings_update_error = 2131886428;
        public static int settings_update_found = 2131886429;
        public static int settings_update_uptodate = 2131886430;
        public static int settings_username = 2131886431;
        public static int settings_version = 2131886432;
        public static int settings_websocket = 2131886433;
        public static int sos_fab_desc = 2131886436;
        public static int sos_fab_hint = 2131886437;
        public static int theme_auto = 2131886439;
        public static int theme_dark = 2131886440;
        public static int theme_light = 2131886441;
        public static int toast_added = 2131886442;
        public static int toast_adding = 2131886443;
        public static int toast_failed = 2131886444;
        public static int toast_sent = 2131886445;
    }

    public static final class style {
        private style() {}

        public static int AlphaActionBtn = 2131951618;
        public static int AlphaActionBtnCompact = 2131951619;
        public static int AlphaActionWarn = 2131951620;
        public static int AlphaChip = 2131951621;
        public static int AlphaChipActive = 2131951622;
        public static int TextAppearance_Moked_BottomNav_Active = 2131952141;
        public static int TextAppearance_Moked_BottomNav_Inactive = 2131952142;
        public static int TextAppearance_Moked_Toolbar = 2131952143;
        public static int Theme_Moked = 2131952252;
        public static int Theme_Moked_NoActionBar = 2131952253;
        public static int Widget_Moked_BottomNav = 2131952751;
        public static int Widget_Moked_BottomNav_ActiveIndicator = 2131952752;
        public static int Widget_Moked_Button = 2131952753;
        public static int Widget_Moked_Button_Outlined = 2131952754;
        public static int Widget_Moked_Toolbar = 2131952755;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 2132082688;
        public static int ota_file_paths = 2132082689;
    }
}
