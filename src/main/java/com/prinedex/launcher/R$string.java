/*
 * Holds one public static final int per string, each name starting with a prefix for the screen or
 * feature it belongs to, with no methods and no instance state. Because every field is a
 * compile-time constant int, javac copies the number into each class that uses it, so a changed
 * value here reaches other classes only when they are recompiled too. The values fill the run from
 * 2131492864 to 2131493153 with no gaps, and no two fields share one, so any field can serve as a
 * distinct key, for example a switch case label. In several groups declaration order differs from
 * numeric order, so adding one to a field does not reliably give the next declared field.
 */
package com.prinedex.launcher;

/**
 * The class is final and holds only static constants, so it is never needed as an object; callers
 * reach the fields as R$string.name, because R itself declares nothing that R.string could resolve
 * to.
 */
public final class R$string {

    /**
     * The sixteen array_item fields hold 2131492864 through 2131492879 in declaration order, so in
     * this block name order and numeric order agree; for example array_item_folder_sort_installed
     * is array_item_folder_sort_alphabetical plus 2.
     */
    public static final int array_item_folder_sort_alphabetical = 2131492864;
    public static final int array_item_folder_sort_frequently = 2131492865;
    public static final int array_item_folder_sort_installed = 2131492866;
    /**
     * Entries are ordered by name and not by any order a list shows them in: mainmenu_sort_default
     * gets 2131492868, one after mainmenu_sort_alphabetical at 2131492867, so a value says nothing
     * about which option is the default.
     */
    public static final int array_item_mainmenu_sort_alphabetical = 2131492867;
    public static final int array_item_mainmenu_sort_default = 2131492868;
    public static final int array_item_mainmenu_sort_earliest = 2131492869;
    public static final int array_item_mainmenu_sort_latest = 2131492870;
    public static final int array_item_mainmenu_sort_recently = 2131492871;
    /**
     * The four orientation fields take 2131492872 to 2131492875, auto first and portrait last,
     * following the names.
     */
    public static final int array_item_orientation_auto = 2131492872;
    public static final int array_item_orientation_landscape = 2131492873;
    public static final int array_item_orientation_none = 2131492874;
    public static final int array_item_orientation_portrait = 2131492875;
    /**
     * The four position marker fields close the array_item block at 2131492879; the next value,
     * 2131492880, goes to general_activity_not_found further down and not to the backup block that
     * follows here.
     */
    public static final int array_item_setting_miscellaneous_position_marker_onoff_always_invisible = 2131492876;
    public static final int array_item_setting_miscellaneous_position_marker_onoff_always_visible = 2131492877;
    public static final int array_item_setting_miscellaneous_position_marker_onoff_smart = 2131492878;
    public static final int array_item_setting_miscellaneous_position_marker_onoff_visible_when_scrolling = 2131492879;

    /**
     * Strings used by backup.
     */
    public static final int backup_action_backup = 2131492929;
    /**
     * Backup action values do not follow declaration order: backup_action_backup is 2131492929,
     * restore is 2131492930 and delete is 2131492931, both declared further down, and this confirm
     * is 2131492932, so the ids run backup, restore, delete, then the confirmations.
     */
    public static final int backup_action_backup_confirm = 2131492932;
    public static final int backup_action_backup_confirm_message = 2131492933;
    public static final int backup_action_backup_confirm_message_data = 2131492934;
    /**
     * This hidden message (2131492937) is declared before the lock message (2131492936), and
     * user_spare_data (2131492935) comes last; numerically the parts run data, user_spare_data,
     * lock, hidden, the same order as the backup_select_contents ids at 2131492925 to 2131492928.
     */
    public static final int backup_action_backup_confirm_message_hidden = 2131492937;
    public static final int backup_action_backup_confirm_message_lock = 2131492936;
    public static final int backup_action_backup_confirm_message_user_spare_data = 2131492935;
    public static final int backup_action_delete = 2131492931;
    public static final int backup_action_delete_confirm = 2131492939;
    public static final int backup_action_restore = 2131492930;
    public static final int backup_action_restore_confirm = 2131492938;
    public static final int backup_dialog_loading_failed_widget_message = 2131492940;
    public static final int backup_sdcard_alert = 2131492941;
    /**
     * The select_contents ids are the lowest in the backup group and follow straight on from
     * l10n_toast_sdcard_not_writable at 2131492924.
     */
    public static final int backup_select_contents_data = 2131492925;
    public static final int backup_select_contents_hidden = 2131492928;
    public static final int backup_select_contents_lock = 2131492927;
    public static final int backup_select_contents_user_spare_data = 2131492926;
    /**
     * Each toast pair is declared failed first but numbered success first, for example
     * export_success 2131492942 and export_failed 2131492943; numerically the pairs run export,
     * import, delete.
     */
    public static final int backup_toast_delete_failed = 2131492947;
    public static final int backup_toast_delete_success = 2131492946;
    public static final int backup_toast_export_failed = 2131492943;
    public static final int backup_toast_export_success = 2131492942;
    public static final int backup_toast_import_failed = 2131492945;
    public static final int backup_toast_import_success = 2131492944;

    /**
     * The general block takes 2131492880 to 2131492905 in declaration order, continuing from the
     * last array_item value.
     */
    public static final int general_activity_not_found = 2131492880;
    public static final int general_add_folder = 2131492881;
    public static final int general_application_name___nol10n = 2131492882;
    public static final int general_chooser_wallpaper = 2131492883;
    public static final int general_close_action = 2131492884;
    public static final int general_folder_name = 2131492885;
    public static final int general_gadget_error_text = 2131492886;
    public static final int general_group_applications = 2131492887;
    public static final int general_group_folder = 2131492888;
    public static final int general_group_live_folders = 2131492889;
    public static final int general_group_search = 2131492890;
    public static final int general_group_shortcuts = 2131492891;
    public static final int general_group_wallpapers = 2131492892;
    public static final int general_group_widgets = 2131492893;
    public static final int general_invalid_live_folder = 2131492894;
    public static final int general_low_memory = 2131492895;
    public static final int general_menu_item_add_item = 2131492896;
    public static final int general_out_of_space = 2131492897;
    public static final int general_pick_wallpaper = 2131492898;
    public static final int general_shortcut_duplicate = 2131492899;
    public static final int general_shortcut_installed = 2131492900;
    public static final int general_shortcut_uninstalled = 2131492901;
    public static final int general_switching_options = 2131492902;
    public static final int general_title_select_live_folder = 2131492903;
    public static final int general_title_select_shortcut = 2131492904;
    public static final int general_wallpaper_instructions = 2131492905;
    /**
     * The l10n fields follow as 2131492906 to 2131492924 in declaration order; the backup block
     * starts at 2131492925 because of them, not because of where it sits in the file.
     */
    public static final int l10n_edit_original = 2131492906;
    public static final int l10n_edit_resource_id = 2131492907;
    public static final int l10n_edit_translation = 2131492908;
    public static final int l10n_edit_user_string_hint = 2131492909;
    public static final int l10n_list_all_clear_confirm = 2131492910;
    public static final int l10n_list_label_translated = 2131492911;
    public static final int l10n_list_label_untranslated = 2131492912;
    public static final int l10n_list_mailer_not_found = 2131492913;
    public static final int l10n_list_menu_all_clear = 2131492914;
    public static final int l10n_list_menu_send_mail = 2131492915;
    public static final int l10n_list_prompt_translation_lang = 2131492916;
    public static final int l10n_list_send_mail_confirm = 2131492917;
    public static final int l10n_no_resource = 2131492918;
    public static final int l10n_toast_cant_read_resource = 2131492919;
    public static final int l10n_toast_cant_write_resource = 2131492920;
    public static final int l10n_toast_no_selection = 2131492921;
    public static final int l10n_toast_no_user_resource = 2131492922;
    public static final int l10n_toast_sdcard_not_available = 2131492923;
    public static final int l10n_toast_sdcard_not_writable = 2131492924;
    /**
     * The lock fields continue from the last backup toast, holding 2131492948 to 2131492986 in
     * declaration order.
     */
    public static final int lock_confirm_invalid = 2131492948;
    public static final int lock_confirm_set_lock = 2131492949;
    public static final int lock_confirm_unlock = 2131492950;
    public static final int lock_info_reselect = 2131492951;
    public static final int lock_info_title = 2131492952;
    public static final int lock_info_uncheck_range = 2131492953;
    public static final int lock_password_summary_after_unlock = 2131492954;
    public static final int lock_password_summary_confirm = 2131492955;
    public static final int lock_password_summary_confirm_new = 2131492956;
    public static final int lock_password_summary_enter_current = 2131492957;
    public static final int lock_password_summary_enter_new = 2131492958;
    public static final int lock_password_summary_lockedit = 2131492959;
    public static final int lock_password_summary_set = 2131492960;
    public static final int lock_password_summary_show_default_locked_apps = 2131492961;
    public static final int lock_password_summary_unlock = 2131492962;
    public static final int lock_password_text_after_unlock_positive = 2131492963;
    public static final int lock_password_text_confirm_unlock_wrong = 2131492964;
    public static final int lock_password_text_confirm_wrong = 2131492965;
    public static final int lock_password_text_set_positive = 2131492966;
    public static final int lock_password_text_show_default_locked_apps_negative = 2131492967;
    public static final int lock_password_text_show_default_locked_apps_positive = 2131492968;
    public static final int lock_password_title_after_unlock = 2131492969;
    public static final int lock_password_title_confirm = 2131492970;
    public static final int lock_password_title_confirm_new = 2131492971;
    public static final int lock_password_title_enter_current = 2131492972;
    public static final int lock_password_title_enter_new = 2131492973;
    public static final int lock_password_title_lockedit = 2131492974;
    public static final int lock_password_title_set = 2131492975;
    public static final int lock_password_title_show_default_locked_apps = 2131492976;
    public static final int lock_password_title_unlock = 2131492977;
    public static final int lock_temprun_summary_app = 2131492978;
    public static final int lock_temprun_title_app = 2131492979;
    public static final int lock_toast_check_lockrange = 2131492980;
    public static final int lock_toast_current_locked = 2131492981;
    public static final int lock_toast_lockoff = 2131492982;
    public static final int lock_toast_lockon_all = 2131492983;
    public static final int lock_toast_lockon_apponly = 2131492984;
    public static final int lock_toast_lockon_screenonly = 2131492985;
    public static final int lock_toast_set_password = 2131492986;

    /**
     * Strings used by mainmenu.
     */
    public static final int mainmemu_search_simple_header = 2131492987;
    /**
     * The mainmenu fields hold 2131492988 to 2131493010 in declaration order, right after
     * mainmemu_search_simple_header at 2131492987.
     */
    public static final int mainmenu_align = 2131492988;
    public static final int mainmenu_all = 2131492989;
    public static final int mainmenu_app_uninstall = 2131492990;
    public static final int mainmenu_background = 2131492991;
    public static final int mainmenu_changed_menu_bg = 2131492992;
    public static final int mainmenu_closeall = 2131492993;
    public static final int mainmenu_delete_menu_folder_confirm_title = 2131492994;
    public static final int mainmenu_grid = 2131492995;
    public static final int mainmenu_hidden_apps = 2131492996;
    public static final int mainmenu_hideapps = 2131492997;
    public static final int mainmenu_make_new_menu_folder = 2131492998;
    public static final int mainmenu_manageapplications = 2131492999;
    public static final int mainmenu_newfolder = 2131493000;
    public static final int mainmenu_no_theme_wallpaper = 2131493001;
    public static final int mainmenu_none = 2131493002;
    public static final int mainmenu_norunning = 2131493003;
    public static final int mainmenu_running = 2131493004;
    public static final int mainmenu_running_program = 2131493005;
    public static final int mainmenu_set = 2131493006;
    public static final int mainmenu_summary_editspace_gridview = 2131493007;
    public static final int mainmenu_title_sort_folder = 2131493008;
    public static final int mainmenu_title_sort_mainmenu = 2131493009;
    public static final int mainmenu_toast_app_not_yet_loaded = 2131493010;

    /**
     * The menuitem fields take 2131493011 to 2131493039 in declaration order.
     */
    public static final int menuitem_add = 2131493011;
    public static final int menuitem_applock_lock = 2131493012;
    public static final int menuitem_applock_unlock = 2131493013;
    public static final int menuitem_background = 2131493014;
    public static final int menuitem_delete = 2131493015;
    public static final int menuitem_deselect_all = 2131493016;
    public static final int menuitem_edit = 2131493017;
    public static final int menuitem_gallery = 2131493018;
    public static final int menuitem_icon = 2131493019;
    public static final int menuitem_launcher_settings = 2131493020;
    public static final int menuitem_main = 2131493021;
    public static final int menuitem_manage = 2131493022;
    public static final int menuitem_move = 2131493023;
    public static final int menuitem_notifications = 2131493024;
    public static final int menuitem_remove_folder = 2131493025;
    public static final int menuitem_rename = 2131493026;
    public static final int menuitem_run = 2131493027;
    public static final int menuitem_scale = 2131493028;
    public static final int menuitem_search = 2131493029;
    public static final int menuitem_select_all = 2131493030;
    public static final int menuitem_select_wallpaper = 2131493031;
    public static final int menuitem_settings = 2131493032;
    public static final int menuitem_sort_folder = 2131493033;
    public static final int menuitem_sort_mainmenu = 2131493034;
    public static final int menuitem_switcher = 2131493035;
    public static final int menuitem_theme = 2131493036;
    public static final int menuitem_theme_wallpaper = 2131493037;
    public static final int menuitem_view = 2131493038;
    public static final int menuitem_wallpaper = 2131493039;
    /**
     * The permdesc fields hold 2131493040 to 2131493043 and the permlab fields 2131493044 to
     * 2131493047, each set in the same install, read, uninstall, write order.
     */
    public static final int permdesc_install_shortcut = 2131493040;
    public static final int permdesc_read_settings = 2131493041;
    public static final int permdesc_uninstall_shortcut = 2131493042;
    public static final int permdesc_write_settings = 2131493043;
    public static final int permlab_install_shortcut = 2131493044;
    public static final int permlab_read_settings = 2131493045;
    public static final int permlab_uninstall_shortcut = 2131493046;
    public static final int permlab_write_settings = 2131493047;
    /**
     * The select_apps fields hold 2131493048 to 2131493053 and the two setting_about fields
     * 2131493054 and 2131493055, all in declaration order.
     */
    public static final int select_apps_emptyview_loading = 2131493048;
    public static final int select_apps_emptyview_noresult = 2131493049;
    public static final int select_apps_title_activity_tab_all_title = 2131493050;
    public static final int select_apps_title_activity_tab_non_system = 2131493051;
    public static final int select_apps_title_activity_tab_system = 2131493052;
    public static final int select_apps_title_main = 2131493053;
    public static final int setting_about = 2131493054;
    public static final int setting_about_title = 2131493055;

    /**
     * Strings used by setting_backup.
     */
    public static final int setting_backup_msg_permission_denied = 2131493056;
    /**
     * The setting_backup fields run from 2131493056 to 2131493069 in declaration order.
     */
    public static final int setting_backup_title_permission_denied = 2131493057;
    public static final int setting_backup_toast_activity_not_found = 2131493058;
    public static final int setting_backup_toast_can_not_found_launcher = 2131493059;
    public static final int setting_backup_toast_db_to_xml_failed = 2131493060;
    public static final int setting_backup_toast_db_to_xml_successed = 2131493061;
    public static final int setting_backup_toast_delete_data_failed = 2131493062;
    public static final int setting_backup_toast_delete_data_success = 2131493063;
    public static final int setting_backup_toast_is_not_a_scenefile = 2131493064;
    public static final int setting_backup_toast_security_exception = 2131493065;
    public static final int setting_backup_toast_start = 2131493066;
    public static final int setting_backup_toast_wrong_backup_operation = 2131493067;
    public static final int setting_backup_toast_xml_to_db_failed = 2131493068;
    public static final int setting_backup_toast_xml_to_db_successed = 2131493069;

    /**
     * The setting_lock fields hold 2131493070 to 2131493080 in declaration order.
     */
    public static final int setting_lock_main_apprun = 2131493070;
    public static final int setting_lock_main_content = 2131493071;
    public static final int setting_lock_summary_edit_app = 2131493072;
    public static final int setting_lock_summary_enable = 2131493073;
    public static final int setting_lock_summary_screen = 2131493074;
    public static final int setting_lock_summary_screen2 = 2131493075;
    public static final int setting_lock_summary_set_password = 2131493076;
    public static final int setting_lock_title_edit_app = 2131493077;
    public static final int setting_lock_title_enable = 2131493078;
    public static final int setting_lock_title_screen = 2131493079;
    public static final int setting_lock_title_set_password = 2131493080;

    /**
     * Strings used by setting_main.
     */
    public static final int setting_main_summary_applock = 2131493081;
    /**
     * The setting_main summaries take 2131493081 to 2131493088, and the titles continue from
     * setting_main_title_applock at 2131493089.
     */
    public static final int setting_main_summary_import_other_launcher = 2131493082;
    public static final int setting_main_summary_l10n_support = 2131493083;
    public static final int setting_main_summary_liveback = 2131493084;
    public static final int setting_main_summary_menu = 2131493085;
    public static final int setting_main_summary_performance = 2131493086;
    public static final int setting_main_summary_theme = 2131493087;
    public static final int setting_main_summary_workspace = 2131493088;
    public static final int setting_main_title_applock = 2131493089;
    /**
     * setting_main_title_backup holds 2131493153, the largest value in the class and one past
     * workspace_switcher_simple_header; every other setting_main title lies between 2131493089 and
     * 2131493098, so this field sits outside that run.
     */
    public static final int setting_main_title_backup = 2131493153;
    public static final int setting_main_title_import_other_launcher = 2131493090;
    public static final int setting_main_title_l10n_support = 2131493091;
    public static final int setting_main_title_liveback = 2131493092;
    public static final int setting_main_title_menu = 2131493093;
    public static final int setting_main_title_miscellaneous = 2131493094;
    public static final int setting_main_title_orientation = 2131493095;
    public static final int setting_main_title_performance = 2131493096;
    public static final int setting_main_title_theme = 2131493097;
    public static final int setting_main_title_workspace = 2131493098;

    /**
     * Strings used by setting_main_mainmenu.
     */
    public static final int setting_mainmenu_summary_cellcount_auto_interchange_on_rotation = 2131493099;
    /**
     * The setting_mainmenu fields run from 2131493099 to 2131493108 in declaration order.
     */
    public static final int setting_mainmenu_summary_hide_application = 2131493100;
    public static final int setting_mainmenu_summary_recent_animation = 2131493101;
    public static final int setting_mainmenu_summary_recent_memory = 2131493102;
    public static final int setting_mainmenu_summary_wrapmode = 2131493103;
    public static final int setting_mainmenu_title_category_icon_setting = 2131493104;
    public static final int setting_mainmenu_title_cellcount = 2131493105;
    public static final int setting_mainmenu_title_hide_application = 2131493106;
    public static final int setting_mainmenu_title_recent_animation = 2131493107;
    public static final int setting_mainmenu_title_wrapmode = 2131493108;

    /**
     * Numbering here differs from declaration order: display_badge summary 2131493109, its title
     * 2131493110, position_marker title 2131493111, backup_restore title 2131493112, then its
     * summary 2131493113.
     */
    public static final int setting_miscellaneous_summary_backup_restore = 2131493113;
    public static final int setting_miscellaneous_summary_display_badge = 2131493109;
    public static final int setting_miscellaneous_title_backup_restore = 2131493112;
    public static final int setting_miscellaneous_title_display_badge = 2131493110;
    public static final int setting_miscellaneous_title_position_marker_onoff = 2131493111;
    /**
     * The performance fields take 2131493114 to 2131493117, both summaries before both titles, as
     * declared.
     */
    public static final int setting_performance_summary_high_quality = 2131493114;
    public static final int setting_performance_summary_mainmenu_bg_cache = 2131493115;
    public static final int setting_performance_title_high_quality = 2131493116;
    public static final int setting_performance_title_mainmenu_bg_cache = 2131493117;
    /**
     * The setting_theme fields run from 2131493118 to 2131493131 in declaration order.
     */
    public static final int setting_theme_apply_button = 2131493118;
    public static final int setting_theme_apply_liveback_turnon = 2131493119;
    public static final int setting_theme_applying = 2131493120;
    public static final int setting_theme_applying_failed = 2131493121;
    public static final int setting_theme_applying_success = 2131493122;
    public static final int setting_theme_default_theme_name = 2131493123;
    public static final int setting_theme_help = 2131493124;
    public static final int setting_theme_no_preview_img_msg = 2131493125;
    public static final int setting_theme_sskin_market = 2131493126;
    public static final int setting_theme_summary_apply_force1 = 2131493127;
    public static final int setting_theme_summary_apply_force2 = 2131493128;
    public static final int setting_theme_summary_delete = 2131493129;
    public static final int setting_theme_title_delete = 2131493130;
    public static final int setting_theme_title_main = 2131493131;

    /**
     * Strings used by setting_workspace.
     */
    public static final int setting_workspace_alert_msg_different_row_col_count = 2131493132;
    /**
     * The setting_workspace fields run from 2131493132 to 2131493146 in declaration order.
     */
    public static final int setting_workspace_alert_msg_items_hidden = 2131493133;
    public static final int setting_workspace_summary_icon_background = 2131493134;
    public static final int setting_workspace_summary_icon_drop_position = 2131493135;
    public static final int setting_workspace_summary_singlepage_wallpaper = 2131493136;
    public static final int setting_workspace_summary_statusbar_gesture_onoff = 2131493137;
    public static final int setting_workspace_title_cellcount = 2131493138;
    public static final int setting_workspace_title_dock = 2131493139;
    public static final int setting_workspace_title_dockscreen_count = 2131493140;
    public static final int setting_workspace_title_icon = 2131493141;
    public static final int setting_workspace_title_icon_background = 2131493142;
    public static final int setting_workspace_title_icon_drop_position = 2131493143;
    public static final int setting_workspace_title_icon_press_color = 2131493144;
    public static final int setting_workspace_title_singlepage_wallpaper = 2131493145;
    public static final int setting_workspace_title_statusbar_gesture_onoff = 2131493146;

    /**
     * The widget fields hold 2131493147 to 2131493150 in declaration order.
     */
    public static final int widget_name_analogclock = 2131493147;
    public static final int widget_name_digitalclock = 2131493148;
    public static final int widget_name_search = 2131493149;
    public static final int widget_title_internal = 2131493150;
    /**
     * The two workspace_switcher fields, 2131493151 and 2131493152, are the last declared but not
     * the largest values.
     */
    public static final int workspace_switcher_confirm_delete_non_empty_page = 2131493151;
    public static final int workspace_switcher_simple_header = 2131493152;
}
