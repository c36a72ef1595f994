/*
 * Holds the resource IDs currently used for 31 button images and layouts, each slot a static field
 * that starts at its first variant. selectVariant(index) switches every slot at once to entry 0, 1
 * or 2 of its matching variants array, so all slots come from the same variant set. Code that
 * reads a field after the switch gets the new ID; values copied earlier keep the old one.
 */
package com.prinedex.launcher;

/**
 * All state is static and shared across the process; a new process starts again at variant 0.
 */
public class LauncherResources {

    /**
     * Slots 01 to 12 are text buttons. Each initial value equals element 0 of its variants array,
     * so before any selectVariant call the fields match selectVariant(0).
     */
    public static int resIcon01 = R.drawable.selector_button_add_folder_text;
    public static int resIcon02 = R.drawable.selector_button_edit_save_text;
    public static int resIcon03 = R.drawable.selector_button_apply_remove_text;
    public static int resIcon04 = R.drawable.selector_button_remove_remove_text;
    public static int resIcon05 = R.drawable.selector_button_select_clear_text;
    public static int resIcon06 = R.drawable.selector_button_cancel_close_text;
    public static int resIcon07 = R.drawable.selector_button_close_cancel_text;
    public static int resIcon08 = R.drawable.selector_button_edit_default_text;
    public static int resIcon09 = R.drawable.selector_button_home_close_text;
    public static int resIcon10 = R.drawable.selector_button_default_apply_text;
    public static int resIcon11 = R.drawable.selector_button_dock_remove_text;
    public static int resIcon12 = R.drawable.selector_button_dock_add_text;

    /**
     * Slots 13 and 14 hold layout IDs rather than drawables, and their variants are layouts too,
     * so they must be inflated, not set as images.
     */
    public static int resIcon13 = R.layout.btn_download;
    public static int resIcon14 = R.layout.btn_check;

    /**
     * Slots 15 and 16 are switch drawables whose variants follow the same base, sub_add, apply
     * order.
     */
    public static int resIcon15 = R.drawable.btn_widget_switch;
    public static int resIcon16 = R.drawable.btn_app_drawer_switch;

    /**
     * Slots 17 to 20 come from panel drawables; their second and third variants use the
     * sub_add_menu_banner and apply_menu_quickpanel names.
     */
    public static int resIcon17 = R.drawable.panel_dock_applib_btn_delete;
    public static int resIcon18 = R.drawable.panel_app_menu_property_tab_management_btn_information;
    public static int resIcon19 = R.drawable.panel_app_menu_property_task_full_btn_search;
    public static int resIcon20 = R.drawable.panel_app_menu_property_task_full_btn_menu;

    /**
     * Slots 21 to 24 and 29 to 31 share one pattern: the app_manager drawable, then its
     * sub_add_title_bar form, then its apply_title_bar_apply_center form.
     */
    public static int resIcon21 = R.drawable.selector_app_manager_btn_appdrawer_setting;
    public static int resIcon22 = R.drawable.selector_app_manager_btn_edit;
    public static int resIcon23 = R.drawable.selector_app_manager_btn_cancel_setting;
    public static int resIcon24 = R.drawable.selector_app_manager_btn_ok;

    /**
     * Slots 25 and 26 switch to the zombie_killer and zombie_killer_dual segment bar drawables for
     * variants 1 and 2.
     */
    public static int resIcon25 = R.drawable.selector_app_manager_segment_bar_setting_btn_memory;

    public static int resIcon26 = R.drawable.selector_app_manager_segment_bar_setting_btn_tab;
    /**
     * Unlike the other slots, resIcon27 is private, so only this class can read it; selectVariant
     * still updates it.
     */
    private static int resIcon27 = R.drawable.selector_app_manager_bottom_btn_cancel;
    public static int resIcon28 = R.drawable.selector_app_manager_bottom_btn_apply;

    public static int resIcon29 = R.drawable.selector_app_manager_btn_appdrawer_setting_left;
    public static int resIcon30 = R.drawable.selector_app_manager_btn_notification_left;
    public static int resIcon31 = R.drawable.selector_app_manager_btn_remove_left;

    /**
     * Every variants array holds exactly three IDs, indexed by the value passed to selectVariant;
     * trailing commas in the initializers add no elements.
     */
    private static int[] resIcon01Variants = new int[] {
            R.drawable.selector_button_add_folder_text,
            R.drawable.sender_button_sub_add_btn_add_to_group_text,
            R.drawable.selector_qp_edit_btn_add_to_group_text };

    private static int[] resIcon02Variants = new int[] {
            R.drawable.selector_button_edit_save_text,
            R.drawable.sender_button_sub_add_btn_complete_text,
            R.drawable.selector_qp_edit_btn_complete_text };

    private static int[] resIcon03Variants = new int[] {
            R.drawable.selector_button_apply_remove_text,
            R.drawable.sender_button_sub_add_btn_apply_text,
            R.drawable.selector_qp_edit_btn_apply_text };

    /**
     * For slots 01 to 12, index 1 picks the sender_button_sub_add drawable and index 2 the
     * selector_qp_edit drawable.
     */
    private static int[] resIcon04Variants = new int[] {
            R.drawable.selector_button_remove_remove_text,
            R.drawable.sender_button_sub_add_btn_remove_text,
            R.drawable.selector_qp_edit_btn_remove_text ,

    };

    private static int[] resIcon05Variants = new int[] {
            R.drawable.selector_button_select_clear_text,
            R.drawable.sender_button_sub_add_btn_select_text,
            R.drawable.selector_qp_edit_btn_select_text,
    };

    private static int[] resIcon06Variants = new int[] {
            R.drawable.selector_button_cancel_close_text,
            R.drawable.sender_button_sub_add_btn_cancel_text,
            R.drawable.selector_qp_edit_btn_cancel_text,
    };

    private static int[] resIcon07Variants = new int[] {
            R.drawable.selector_button_close_cancel_text,
            R.drawable.sender_button_sub_add_btn_close_text,
            R.drawable.selector_qp_edit_btn_close_text,
    };

    private static int[] resIcon08Variants = new int[] {
            R.drawable.selector_button_edit_default_text,
            R.drawable.sender_button_sub_add_btn_default_text,
            R.drawable.selector_qp_edit_btn_default_text,
    };

    private static int[] resIcon09Variants = new int[] {
            R.drawable.selector_button_home_close_text,
            R.drawable.sender_button_sub_add_btn_home_text,
            R.drawable.selector_qp_edit_btn_home_text,
    };

    private static int[] resIcon10Variants = new int[] {
            R.drawable.selector_button_default_apply_text,
            R.drawable.sender_button_sub_add_btn_setvalue_text,
            R.drawable.selector_qp_edit_btn_setvalue_text,
    };

    private static int[] resIcon11Variants = new int[] {
            R.drawable.selector_button_dock_remove_text,
            R.drawable.sender_button_sub_add_btn_hide_text,
            R.drawable.selector_qp_edit_btn_hide_text,
    };

    private static int[] resIcon12Variants = new int[] {
            R.drawable.selector_button_dock_add_text,
            R.drawable.sender_button_sub_add_btn_show_text,
            R.drawable.selector_qp_edit_btn_show_text,
    };

    /**
     * Example: selectVariant(2) sets resIcon13 to selector_apply_btn_edit and resIcon14 to
     * selector_apply_btn_edit_not.
     */
    private static int[] resIcon13Variants = new int[] {
            R.layout.btn_download,
            R.layout.selector_sub_add_btn_show,
            R.layout.selector_apply_btn_edit,
    };

    private static int[] resIcon14Variants = new int[] {
            R.layout.btn_check,
            R.layout.selector_sub_add_btn_show_not,
            R.layout.selector_apply_btn_edit_not,
    };

    private static int[] resIcon15Variants = new int[] {
            R.drawable.btn_widget_switch,
            R.drawable.sub_add_btn_widget_switch,
            R.drawable.apply_btn_widget_switch,

    };

    private static int[] resIcon16Variants = new int[] {
            R.drawable.btn_app_drawer_switch,
            R.drawable.sub_add_btn_app_drawer_switch,
            R.drawable.apply_btn_app_drawer_switch,

    };

    private static int[] resIcon17Variants = new int[] { R.drawable.panel_dock_applib_btn_delete,
            R.drawable.panel_app_menu_sub_add_menu_banner_btn_delete,
            R.drawable.panel_app_menu_apply_menu_quickpanel_btn_delete, };

    private static int[] resIcon18Variants = new int[] {
            R.drawable.panel_app_menu_property_tab_management_btn_information,
            R.drawable.panel_app_menu_sub_add_menu_banner_btn_information,
            R.drawable.panel_app_menu_apply_menu_quickpanel_btn_information, };

    private static int[] resIcon19Variants = new int[] {
            R.drawable.panel_app_menu_property_task_full_btn_search,
            R.drawable.panel_app_menu_sub_add_menu_banner_btn_search,
            R.drawable.panel_app_menu_apply_menu_quickpanel_btn_search, };

    private static int[] resIcon20Variants = new int[] {
            R.drawable.panel_app_menu_property_task_full_btn_menu,
            R.drawable.panel_app_menu_sub_add_menu_banner_btn_menu,
            R.drawable.panel_app_menu_apply_menu_quickpanel_btn_menu, };

    private static int[] resIcon21Variants = new int[] {
            R.drawable.selector_app_manager_btn_appdrawer_setting,
            R.drawable.selector_app_manager_sub_add_title_bar_btn_appdrawer_setting,
            R.drawable.selector_app_manager_apply_title_bar_apply_center_btn_appdrawer_setting, };

    private static int[] resIcon22Variants = new int[] {
            R.drawable.selector_app_manager_btn_edit,
            R.drawable.selector_app_manager_sub_add_title_bar_btn_edit,
            R.drawable.selector_app_manager_apply_title_bar_apply_center_btn_edit, };

    private static int[] resIcon23Variants = new int[] {
            R.drawable.selector_app_manager_btn_cancel_setting,
            R.drawable.selector_app_manager_sub_add_title_bar_btn_cancel,
            R.drawable.selector_app_manager_apply_title_bar_apply_center_btn_cancel, };

    private static int[] resIcon24Variants = new int[] { R.drawable.selector_app_manager_btn_ok,
            R.drawable.selector_app_manager_sub_add_title_bar_btn_ok,
            R.drawable.selector_app_manager_apply_title_bar_apply_center_btn_ok, };

    /**
     * Variant order here is the base segment bar drawable, then the zombie_killer title bar form,
     * then the zombie_killer_dual one.
     */
    private static int[] resIcon25Variants = new int[] {
            R.drawable.selector_app_manager_segment_bar_setting_btn_memory,
            R.drawable.selector_app_manager_zombie_killer_title_bar_segment_bar_btn_center_memory,
            R.drawable.selector_app_manager_zombie_killer_dual_title_bar_segment_bar_btn_center_memory, };

    private static int[] resIcon26Variants = new int[] {
            R.drawable.selector_app_manager_segment_bar_setting_btn_tab,
            R.drawable
                    .selector_app_manager_zombie_killer_title_bar_segment_bar_center_panel_transfer_applicaion,
            R.drawable
                    .selector_app_manager_zombie_killer_dual_title_bar_segment_bar_center_panel_transfer_applicaion, };

    /**
     * Slots 27 and 28 end with the plain selector_bottom drawables at index 2, not an app_manager
     * name.
     */
    private static int[] resIcon27Variants = new int[] {
            R.drawable.selector_app_manager_bottom_btn_cancel,
            R.drawable.selector_app_manager_zombie_killer_bottom_btn_cancel,
            R.drawable.selector_bottom_btn_cancel, };

    private static int[] resIcon28Variants = new int[] {
            R.drawable.selector_app_manager_bottom_btn_apply,
            R.drawable.selector_app_manager_zombie_killer_bottom_btn_apply,
            R.drawable.selector_bottom_btn_apply, };

    private static int[] resIcon29Variants = new int[] {
            R.drawable.selector_app_manager_btn_appdrawer_setting_left,
            R.drawable.selector_app_manager_sub_add_title_bar_btn_appdrawer_setting_left,
            R.drawable.selector_app_manager_apply_title_bar_apply_center_btn_appdrawer_setting_left, };

    private static int[] resIcon30Variants = new int[] {
            R.drawable.selector_app_manager_btn_notification_left,
            R.drawable.selector_app_manager_sub_add_title_bar_btn_notification_left,
            R.drawable.selector_app_manager_apply_title_bar_apply_center_btn_notification_left, };

    private static int[] resIcon31Variants = new int[] {
            R.drawable.selector_app_manager_btn_remove_left,
            R.drawable.selector_app_manager_sub_add_title_bar_btn_remove_left,
            R.drawable.selector_app_manager_apply_title_bar_apply_center_btn_remove_left, };

    /**
     * Switches all 31 slots to one variant set. Valid indexes are 0, 1 and 2; anything else
     * returns before any field changes, so slots never end up mixed.
     */
    public static void selectVariant(int index) {
        if (index < 0 || index > 2) {
            return;
        }

        // Example: selectVariant(1) sets resIcon01 to sender_button_sub_add_btn_add_to_group_text
        // and resIcon25 to the zombie_killer title bar memory drawable; a later selectVariant(0)
        // restores both starting values.
        resIcon01 = resIcon01Variants[index];
        resIcon02 = resIcon02Variants[index];
        resIcon03 = resIcon03Variants[index];
        resIcon04 = resIcon04Variants[index];
        resIcon05 = resIcon05Variants[index];
        resIcon06 = resIcon06Variants[index];
        resIcon07 = resIcon07Variants[index];
        resIcon08 = resIcon08Variants[index];
        resIcon09 = resIcon09Variants[index];
        resIcon10 = resIcon10Variants[index];
        resIcon11 = resIcon11Variants[index];
        resIcon12 = resIcon12Variants[index];
        resIcon13 = resIcon13Variants[index];
        resIcon14 = resIcon14Variants[index];
        resIcon15 = resIcon15Variants[index];
        resIcon16 = resIcon16Variants[index];
        resIcon17 = resIcon17Variants[index];
        resIcon18 = resIcon18Variants[index];
        resIcon19 = resIcon19Variants[index];
        resIcon20 = resIcon20Variants[index];
        resIcon21 = resIcon21Variants[index];
        resIcon22 = resIcon22Variants[index];
        resIcon23 = resIcon23Variants[index];
        resIcon24 = resIcon24Variants[index];
        resIcon25 = resIcon25Variants[index];
        resIcon26 = resIcon26Variants[index];
        resIcon27 = resIcon27Variants[index];
        resIcon28 = resIcon28Variants[index];
        resIcon29 = resIcon29Variants[index];
        resIcon30 = resIcon30Variants[index];
        // Every slot field is assigned here, so a new slot needs both its own variants array and a
        // line in this method.
        resIcon31 = resIcon31Variants[index];
    }

}
