package com.midatix.dooreme;

/**
 * Layout ids for setContentView and LayoutInflater.inflate. 2130903040 is 0x7F030000: type 0x03,
 * entry 0. Entries here run without gaps from 0 to 77 (2130903117) in alphabetical name order. A
 * new name that sorts earlier can therefore renumber every later layout, and a value stored
 * outside the code, such as in preferences, would then name a different layout.
 */
public final class R$layout {
    public static final int activity_loc_businesses = 2130903040;
    public static final int activity_main = 2130903041;
    public static final int activity_main_tab_item_view = 2130903042;
    public static final int activity_search_result = 2130903043;
    public static final int activity_search_result_header = 2130903044;
    public static final int activity_startup = 2130903045;
    public static final int activity_tips_detail = 2130903046;
    public static final int activity_upgrade_dialog = 2130903047;
    public static final int activity_widget_setting = 2130903048;
    public static final int activity_widget_skin_setting = 2130903049;
    public static final int app_folder_content = 2130903050;
    public static final int app_folder_row = 2130903051;
    public static final int app_intro_row = 2130903052;
    public static final int app_row = 2130903053;
    public static final int appwidget = 2130903054;
    public static final int appwidget_bubble = 2130903055;
    public static final int appwidget_floatwin = 2130903056;
    public static final int appwidget_floatwin_searchbar = 2130903057;
    public static final int appwidget_part_app = 2130903058;
    public static final int appwidget_part_app_item = 2130903059;
    public static final int appwidget_part_hot = 2130903060;
    public static final int appwidget_part_hot_news_row = 2130903061;
    public static final int appwidget_part_hot_old = 2130903062;
    public static final int appwidget_part_hot_words_item = 2130903063;
    public static final int appwidget_part_hot_words_page = 2130903064;
    public static final int appwidget_part_loc = 2130903065;
    public static final int appwidget_part_loc_child = 2130903066;
    public static final int appwidget_part_loc_item = 2130903067;
    public static final int appwidget_part_refresh_btn = 2130903068;
    public static final int appwidget_part_refresh_btn_norotate = 2130903069;
    public static final int appwidget_part_searchbar = 2130903070;
    public static final int appwidget_part_serve = 2130903071;
    public static final int appwidget_part_serve_app_item = 2130903072;
    public static final int appwidget_part_serve_life_item = 2130903073;
    public static final int capture = 2130903074;
    public static final int download_notification = 2130903075;
    public static final int fragment_main_life = 2130903076;
    public static final int fragment_main_loc = 2130903077;
    public static final int fragment_main_news = 2130903078;
    public static final int fragment_main_newses = 2130903079;
    public static final int fragment_main_smartfolder = 2130903080;
    public static final int fragment_main_trend = 2130903081;
    public static final int fragment_searchbar = 2130903082;
    public static final int fragment_tabhost = 2130903083;
    public static final int fragment_widget_setting = 2130903084;
    public static final int hotword_btn = 2130903085;
    public static final int hotword_item = 2130903086;
    public static final int life_row = 2130903087;
    public static final int list_footer = 2130903088;
    public static final int loc_business_row = 2130903089;
    public static final int loc_info_category_lv_row = 2130903090;
    public static final int merge_category_row = 2130903091;
    public static final int merge_data_loading = 2130903092;
    /**
     * news_item0 to news_item3 are 2130903093 to 2130903096. news_relate_row takes 2130903097, and
     * newses_news_item0 and newses_news_item1 follow at 2130903098 and 2130903099.
     */
    public static final int news_item0 = 2130903093;
    public static final int news_item1 = 2130903094;
    public static final int news_item2 = 2130903095;
    public static final int news_item3 = 2130903096;
    public static final int news_relate_row = 2130903097;
    public static final int newses_news_item0 = 2130903098;
    public static final int newses_news_item1 = 2130903099;
    public static final int newss_item = 2130903100;
    public static final int popview_main_menu = 2130903101;
    public static final int popview_main_menu_row = 2130903102;
    public static final int popview_menu = 2130903103;
    public static final int popview_radius = 2130903104;
    public static final int popview_sort = 2130903105;
    public static final int pull_to_refresh_header_horizontal = 2130903106;
    public static final int pull_to_refresh_header_vertical = 2130903107;
    public static final int search_history_row = 2130903108;
    public static final int search_result_category_lv_row = 2130903109;
    /**
     * This is the app's own layout, in the 0x7F space, distinct from
     * android.R.layout.simple_dropdown_item_1line. The one used depends on which R class the
     * reference names.
     */
    public static final int simple_dropdown_item_1line = 2130903110;
    /**
     * system_prompts also exists in R$id (2131165422) and R$string (2131296273). The same name
     * under different types gives different ids that cannot stand in for each other.
     */
    public static final int system_prompts = 2130903111;
    public static final int system_prompts_loc = 2130903112;
    public static final int tip_detail = 2130903113;
    public static final int video_loading_progress = 2130903114;
    public static final int website = 2130903115;
    public static final int widget_bg_item = 2130903116;
    public static final int widget_skin_item = 2130903117;
}
