package com.midatix.dooreme;

/**
 * String ids, type 0x09: 2131296262 is 0x7F090006, entry 6. Read them with getString or pass them
 * to int overloads such as TextView.setText(int). Turning a field into text with + or
 * String.valueOf gives the number, not the string. Values do not follow name order, so no string
 * id should be derived from another by offset.
 */
public final class R$string {
    public static final int app_name = 2131296262;
    public static final int app_picker_name = 2131296284;
    public static final int appwidget_app_label = 2131296271;
    public static final int appwidget_app_name = 2131296265;
    public static final int appwidget_hot_label = 2131296268;
    public static final int appwidget_hot_name = 2131296267;
    public static final int appwidget_hotwords_label = 2131296269;
    public static final int appwidget_life_label = 2131296270;
    public static final int appwidget_loc_name = 2131296264;
    public static final int appwidget_me = 2131296272;
    public static final int appwidget_serve_name = 2131296266;
    public static final int bookmark_picker_name = 2131296285;
    public static final int button_add_calendar = 2131296286;
    public static final int button_add_contact = 2131296287;
    public static final int button_book_search = 2131296288;
    public static final int button_cancel = 2131296289;
    public static final int button_custom_product_search = 2131296290;
    public static final int button_dial = 2131296291;
    public static final int button_email = 2131296292;
    public static final int button_get_directions = 2131296293;
    public static final int button_mms = 2131296294;
    public static final int button_ok = 2131296295;
    public static final int button_open_browser = 2131296296;
    public static final int button_product_search = 2131296297;
    public static final int button_search_book_contents = 2131296298;
    public static final int button_share_app = 2131296299;
    public static final int button_share_bookmark = 2131296300;
    public static final int button_share_by_email = 2131296301;
    public static final int button_share_by_sms = 2131296302;
    public static final int button_share_clipboard = 2131296303;
    public static final int button_share_contact = 2131296304;
    public static final int button_show_map = 2131296305;
    public static final int button_sms = 2131296306;
    public static final int button_web_search = 2131296307;
    public static final int button_wifi = 2131296308;
    public static final int favWebApp = 2131296279;
    public static final int history_clear_one_history_text = 2131296309;
    public static final int history_clear_text = 2131296310;
    public static final int history_email_title = 2131296311;
    public static final int history_empty = 2131296312;
    public static final int history_empty_detail = 2131296313;
    public static final int history_send = 2131296314;
    public static final int history_title = 2131296315;
    public static final int home_hint = 2131296277;
    public static final int instruction = 2131296275;
    public static final int lifeWebapp = 2131296281;
    public static final int loading_video = 2131296283;
    public static final int menu_help = 2131296316;
    public static final int menu_history = 2131296317;
    public static final int menu_settings = 2131296318;
    /**
     * msg_bulk_mode_scanned (2131296344) sits between preferences_bulk_mode_title (2131296343) and
     * preferences_copy_to_clipboard_title (2131296345), out of alphabetical order.
     */
    public static final int msg_bulk_mode_scanned = 2131296344;
    public static final int msg_camera_framework_bug = 2131296319;
    public static final int msg_default_format = 2131296320;
    public static final int msg_default_meta = 2131296321;
    public static final int msg_default_mms_subject = 2131296322;
    public static final int msg_default_status = 2131296323;
    public static final int msg_default_time = 2131296324;
    public static final int msg_default_type = 2131296325;
    public static final int msg_google_books = 2131296326;
    public static final int msg_google_product = 2131296327;
    public static final int msg_intent_failed = 2131296328;
    public static final int msg_redirect = 2131296329;
    public static final int msg_sbc_book_not_searchable = 2131296330;
    public static final int msg_sbc_failed = 2131296331;
    public static final int msg_sbc_no_page_returned = 2131296332;
    public static final int msg_sbc_page = 2131296333;
    public static final int msg_sbc_results = 2131296334;
    public static final int msg_sbc_searching_book = 2131296335;
    public static final int msg_sbc_snippet_unavailable = 2131296336;
    public static final int msg_share_explanation = 2131296337;
    public static final int msg_share_text = 2131296338;
    public static final int msg_sure = 2131296339;
    public static final int msg_unmount_usb = 2131296340;
    public static final int network_unavailable = 2131296278;
    public static final int no_prompts = 2131296282;
    public static final int preferences_actions_title = 2131296341;
    public static final int preferences_bulk_mode_summary = 2131296342;
    public static final int preferences_bulk_mode_title = 2131296343;
    public static final int preferences_copy_to_clipboard_title = 2131296345;
    public static final int preferences_custom_product_search_summary = 2131296346;
    public static final int preferences_custom_product_search_title = 2131296347;
    public static final int preferences_decode_1D_title = 2131296348;
    public static final int preferences_decode_Data_Matrix_title = 2131296349;
    public static final int preferences_decode_QR_title = 2131296350;
    public static final int preferences_disable_continuous_focus_summary = 2131296351;
    public static final int preferences_front_light_auto = 2131296352;
    public static final int preferences_front_light_off = 2131296353;
    public static final int preferences_front_light_on = 2131296354;
    public static final int preferences_front_light_summary = 2131296355;
    public static final int preferences_front_light_title = 2131296356;
    public static final int preferences_general_title = 2131296357;
    public static final int preferences_invert_scan_summary = 2131296358;
    public static final int preferences_invert_scan_title = 2131296359;
    public static final int preferences_name = 2131296360;
    public static final int preferences_play_beep_title = 2131296361;
    public static final int preferences_remember_duplicates_summary = 2131296362;
    public static final int preferences_remember_duplicates_title = 2131296363;
    public static final int preferences_result_title = 2131296364;
    public static final int preferences_scanning_title = 2131296365;
    public static final int preferences_supplemental_summary = 2131296366;
    public static final int preferences_supplemental_title = 2131296367;
    public static final int preferences_try_bsplus = 2131296368;
    public static final int preferences_try_bsplus_summary = 2131296369;
    public static final int preferences_vibrate_title = 2131296370;
    /**
     * The pull_to_refresh labels take entries 0 to 5 in the order pull, release, refreshing. Each
     * from_bottom id equals its top counterpart plus 3, for example 2131296259 = 2131296256 + 3.
     */
    public static final int pull_to_refresh_from_bottom_pull_label = 2131296259;
    public static final int pull_to_refresh_from_bottom_refreshing_label = 2131296261;
    public static final int pull_to_refresh_from_bottom_release_label = 2131296260;
    public static final int pull_to_refresh_pull_label = 2131296256;
    public static final int pull_to_refresh_refreshing_label = 2131296258;
    public static final int pull_to_refresh_release_label = 2131296257;
    public static final int result_address_book = 2131296371;
    public static final int result_calendar = 2131296372;
    public static final int result_email_address = 2131296373;
    public static final int result_geo = 2131296374;
    public static final int result_isbn = 2131296375;
    public static final int result_product = 2131296376;
    public static final int result_sms = 2131296377;
    public static final int result_tel = 2131296378;
    public static final int result_text = 2131296379;
    public static final int result_uri = 2131296380;
    public static final int result_wifi = 2131296381;
    public static final int sbc_name = 2131296382;
    public static final int search_hint = 2131296263;
    public static final int smartFolder = 2131296280;
    /**
     * system_prompts and system_prompts_loc also name ids and layouts with other values. Pass this
     * one only where a string resource is expected.
     */
    public static final int system_prompts = 2131296273;
    public static final int system_prompts_content_update = 2131296276;
    public static final int system_prompts_loc = 2131296274;
    public static final int wifi_changing_network = 2131296383;
    public static final int wifi_ssid_label = 2131296384;
    public static final int wifi_type_label = 2131296385;
}
