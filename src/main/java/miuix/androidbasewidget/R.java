package miuix.androidbasewidget;

public final class R {
/**
 * Holds one compile-time int constant per drawable resource name. Because every field is static
 * final and set from a literal, Java inlines these values into the classes that read them. Editing
 * a number here does not update code that is already compiled against this class.
 */
public static final class drawable {
    /**
     * Each value follows the Android resource ID layout: package byte, type byte, then a 16-bit
     * entry index. For example, 2131230794 is 0x7F08004A, which is package 0x7F, type 0x08 and
     * entry 0x004A (74). Every field in this class shares the 0x7F08 prefix, and the entry index
     * runs from 74 here to 1006 in the last field.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230794;
    public static final int abc_action_bar_item_background_material = 2131230795;
    public static final int abc_btn_borderless_material = 2131230796;
    public static final int abc_btn_check_material = 2131230797;
    public static final int abc_btn_check_material_anim = 2131230798;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230799;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230800;
    public static final int abc_btn_colored_material = 2131230801;
    public static final int abc_btn_default_mtrl_shape = 2131230802;
    public static final int abc_btn_radio_material = 2131230803;
    public static final int abc_btn_radio_material_anim = 2131230804;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230805;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230806;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230807;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230808;
    public static final int abc_cab_background_internal_bg = 2131230809;
    public static final int abc_cab_background_top_material = 2131230810;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230811;
    public static final int abc_control_background_material = 2131230812;
    public static final int abc_dialog_material_background = 2131230813;
    public static final int abc_edit_text_material = 2131230814;
    public static final int abc_ic_ab_back_material = 2131230815;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230816;
    public static final int abc_ic_clear_material = 2131230817;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230818;
    public static final int abc_ic_go_search_api_material = 2131230819;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230820;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230821;
    public static final int abc_ic_menu_overflow_material = 2131230822;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230823;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230824;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230825;
    public static final int abc_ic_search_api_material = 2131230826;
    public static final int abc_ic_voice_search_api_material = 2131230827;
    public static final int abc_item_background_holo_dark = 2131230828;
    public static final int abc_item_background_holo_light = 2131230829;
    public static final int abc_list_divider_material = 2131230830;
    public static final int abc_list_divider_mtrl_alpha = 2131230831;
    public static final int abc_list_focused_holo = 2131230832;
    public static final int abc_list_longpressed_holo = 2131230833;
    public static final int abc_list_pressed_holo_dark = 2131230834;
    public static final int abc_list_pressed_holo_light = 2131230835;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230836;
    public static final int abc_list_selector_background_transition_holo_light = 2131230837;
    public static final int abc_list_selector_disabled_holo_dark = 2131230838;
    public static final int abc_list_selector_disabled_holo_light = 2131230839;
    public static final int abc_list_selector_holo_dark = 2131230840;
    public static final int abc_list_selector_holo_light = 2131230841;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230842;
    public static final int abc_popup_background_mtrl_mult = 2131230843;
    public static final int abc_ratingbar_indicator_material = 2131230844;
    public static final int abc_ratingbar_material = 2131230845;
    public static final int abc_ratingbar_small_material = 2131230846;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230847;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230848;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230849;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230850;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230851;
    public static final int abc_seekbar_thumb_material = 2131230852;
    public static final int abc_seekbar_tick_mark_material = 2131230853;
    public static final int abc_seekbar_track_material = 2131230854;
    public static final int abc_spinner_mtrl_am_alpha = 2131230855;
    public static final int abc_spinner_textfield_background_material = 2131230856;
    public static final int abc_star_black_48dp = 2131230857;
    public static final int abc_star_half_black_48dp = 2131230858;
    public static final int abc_switch_thumb_material = 2131230859;
    public static final int abc_switch_track_mtrl_alpha = 2131230860;
    public static final int abc_tab_indicator_material = 2131230861;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230862;
    public static final int abc_text_cursor_material = 2131230863;
    public static final int abc_text_select_handle_left_mtrl = 2131230864;
    public static final int abc_text_select_handle_middle_mtrl = 2131230865;
    public static final int abc_text_select_handle_right_mtrl = 2131230866;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230867;
    public static final int abc_textfield_default_mtrl_alpha = 2131230868;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230869;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230870;
    public static final int abc_textfield_search_material = 2131230871;
    public static final int abc_vector_test = 2131230872;
    /**
     * The values jump from 2131230872 to 2131230875, so 2131230873 and 2131230874 are not named
     * here. The numbering comes from a table wider than this list, so gaps must not be filled or
     * shifted by hand.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230875;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230876;
    public static final int btn_checkbox_unchecked_mtrl = 2131230877;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230878;
    public static final int btn_radio_off_mtrl = 2131230879;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230880;
    public static final int btn_radio_on_mtrl = 2131230881;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230882;
    /**
     * Another jump, from 2131230882 to 2131230950. From here on, most names come in _dark and
     * _light pairs, and callers choose between them by theme.
     */
    public static final int miuix_action_icon_add_secret_dark = 2131230950;
    public static final int miuix_action_icon_add_secret_light = 2131230951;
    public static final int miuix_action_icon_back_dark = 2131230952;
    public static final int miuix_action_icon_back_light = 2131230953;
    public static final int miuix_action_icon_blocklist_dark = 2131230954;
    public static final int miuix_action_icon_blocklist_light = 2131230955;
    public static final int miuix_action_icon_cancel_dark = 2131230956;
    public static final int miuix_action_icon_cancel_light = 2131230957;
    public static final int miuix_action_icon_confirm_dark = 2131230958;
    public static final int miuix_action_icon_confirm_light = 2131230959;
    public static final int miuix_action_icon_copy_dark = 2131230960;
    public static final int miuix_action_icon_copy_light = 2131230961;
    public static final int miuix_action_icon_cut_dark = 2131230962;
    public static final int miuix_action_icon_cut_light = 2131230963;
    public static final int miuix_action_icon_delete_dark = 2131230964;
    public static final int miuix_action_icon_delete_light = 2131230965;
    public static final int miuix_action_icon_deselect_all_dark = 2131230966;
    public static final int miuix_action_icon_deselect_all_light = 2131230967;
    public static final int miuix_action_icon_discard_dark = 2131230968;
    public static final int miuix_action_icon_discard_light = 2131230969;
    public static final int miuix_action_icon_edit_dark = 2131230970;
    public static final int miuix_action_icon_edit_light = 2131230971;
    public static final int miuix_action_icon_edit_message_dark = 2131230972;
    public static final int miuix_action_icon_edit_message_light = 2131230973;
    public static final int miuix_action_icon_favorite_dark = 2131230974;
    public static final int miuix_action_icon_favorite_disable_dark = 2131230975;
    public static final int miuix_action_icon_favorite_disable_light = 2131230976;
    /**
     * Name ordering puts favorite_disable_dark and favorite_disable_light between favorite_dark
     * (2131230974) and favorite_light (2131230977). The light variant is therefore 3 above the
     * dark one, not 1.
     */
    public static final int miuix_action_icon_favorite_light = 2131230977;
    public static final int miuix_action_icon_favorite_normal_dark = 2131230978;
    public static final int miuix_action_icon_favorite_normal_light = 2131230979;
    public static final int miuix_action_icon_immersion_close_dark = 2131230980;
    public static final int miuix_action_icon_immersion_close_light = 2131230981;
    public static final int miuix_action_icon_immersion_confirm_dark = 2131230982;
    public static final int miuix_action_icon_immersion_confirm_light = 2131230983;
    public static final int miuix_action_icon_immersion_delete_dark = 2131230984;
    public static final int miuix_action_icon_immersion_delete_light = 2131230985;
    public static final int miuix_action_icon_immersion_done_dark = 2131230986;
    public static final int miuix_action_icon_immersion_done_light = 2131230987;
    public static final int miuix_action_icon_immersion_more_dark = 2131230988;
    public static final int miuix_action_icon_immersion_more_light = 2131230989;
    public static final int miuix_action_icon_info_dark = 2131230990;
    public static final int miuix_action_icon_info_light = 2131230991;
    public static final int miuix_action_icon_more_dark = 2131230992;
    public static final int miuix_action_icon_more_light = 2131230993;
    public static final int miuix_action_icon_move_dark = 2131230994;
    public static final int miuix_action_icon_move_light = 2131230995;
    public static final int miuix_action_icon_navigator_switch_dark = 2131230996;
    public static final int miuix_action_icon_navigator_switch_light = 2131230997;
    public static final int miuix_action_icon_new_dark = 2131230998;
    public static final int miuix_action_icon_new_light = 2131230999;
    public static final int miuix_action_icon_order_dark = 2131231000;
    public static final int miuix_action_icon_order_light = 2131231001;
    public static final int miuix_action_icon_paste_dark = 2131231002;
    public static final int miuix_action_icon_paste_light = 2131231003;
    public static final int miuix_action_icon_pause_dark = 2131231004;
    public static final int miuix_action_icon_pause_light = 2131231005;
    public static final int miuix_action_icon_personal_dark = 2131231006;
    public static final int miuix_action_icon_personal_light = 2131231007;
    public static final int miuix_action_icon_play_dark = 2131231008;
    public static final int miuix_action_icon_play_light = 2131231009;
    public static final int miuix_action_icon_redo_dark = 2131231010;
    public static final int miuix_action_icon_redo_light = 2131231011;
    public static final int miuix_action_icon_refresh_dark = 2131231012;
    public static final int miuix_action_icon_refresh_light = 2131231013;
    public static final int miuix_action_icon_remove_blocklist_dark = 2131231014;
    public static final int miuix_action_icon_remove_blocklist_light = 2131231015;
    public static final int miuix_action_icon_remove_secret_dark = 2131231016;
    public static final int miuix_action_icon_remove_secret_light = 2131231017;
    public static final int miuix_action_icon_rename_dark = 2131231018;
    public static final int miuix_action_icon_rename_light = 2131231019;
    public static final int miuix_action_icon_restore_dark = 2131231020;
    public static final int miuix_action_icon_restore_light = 2131231021;
    public static final int miuix_action_icon_save_dark = 2131231022;
    public static final int miuix_action_icon_save_light = 2131231023;
    public static final int miuix_action_icon_scan_dark = 2131231024;
    public static final int miuix_action_icon_scan_light = 2131231025;
    public static final int miuix_action_icon_search_dark = 2131231026;
    public static final int miuix_action_icon_search_light = 2131231027;
    public static final int miuix_action_icon_select_all_dark = 2131231028;
    public static final int miuix_action_icon_select_all_light = 2131231029;
    public static final int miuix_action_icon_send_dark = 2131231030;
    public static final int miuix_action_icon_send_light = 2131231031;
    public static final int miuix_action_icon_settings_dark = 2131231032;
    public static final int miuix_action_icon_settings_light = 2131231033;
    public static final int miuix_action_icon_share_dark = 2131231034;
    public static final int miuix_action_icon_share_light = 2131231035;
    public static final int miuix_action_icon_stick_dark = 2131231036;
    public static final int miuix_action_icon_stick_light = 2131231037;
    public static final int miuix_action_icon_undo_dark = 2131231038;
    public static final int miuix_action_icon_undo_light = 2131231039;
    public static final int miuix_action_icon_unfavorite_dark = 2131231040;
    /**
     * The same ordering applies to the unfavorite group. unfavorite_light (2131231043) is 3 above
     * unfavorite_dark (2131231040).
     */
    public static final int miuix_action_icon_unfavorite_disable_dark = 2131231041;
    public static final int miuix_action_icon_unfavorite_disable_light = 2131231042;
    public static final int miuix_action_icon_unfavorite_light = 2131231043;
    public static final int miuix_action_icon_unfavorite_normal_dark = 2131231044;
    public static final int miuix_action_icon_unfavorite_normal_light = 2131231045;
    public static final int miuix_action_icon_unstick_dark = 2131231046;
    public static final int miuix_action_icon_unstick_light = 2131231047;
    public static final int miuix_action_icon_update_dark = 2131231048;
    public static final int miuix_action_icon_update_light = 2131231049;
    /**
     * The value jumps from 2131231049 to 2131231340, so about 290 entries lie between the two name
     * groups and are not listed here.
     */
    public static final int miuix_appcompat_default_ic_invisible_dark = 2131231340;
    public static final int miuix_appcompat_default_ic_invisible_light = 2131231341;
    public static final int miuix_appcompat_default_ic_visible_dark = 2131231342;
    public static final int miuix_appcompat_default_ic_visible_light = 2131231343;
    /**
     * edit_text_bg_dark is 2131231377 and edit_text_bg_light is 2131231380. Two unlisted entries
     * sit between them, another case where a pair is not adjacent.
     */
    public static final int miuix_appcompat_edit_text_bg_dark = 2131231377;
    public static final int miuix_appcompat_edit_text_bg_light = 2131231380;
    public static final int miuix_appcompat_edit_text_clear_btn_dark = 2131231381;
    public static final int miuix_appcompat_edit_text_clear_btn_light = 2131231382;
    public static final int miuix_appcompat_edit_text_clear_btn_on_dark = 2131231383;
    public static final int miuix_appcompat_edit_text_clear_btn_on_light = 2131231384;
    public static final int miuix_appcompat_ic_visibility_selector_dark = 2131231479;
    public static final int miuix_appcompat_ic_visibility_selector_light = 2131231480;
    public static final int miuix_appcompat_progressbar_horizontal_bg_dark = 2131231565;
    public static final int miuix_appcompat_progressbar_horizontal_bg_light = 2131231566;
    public static final int miuix_appcompat_progressbar_horizontal_dark = 2131231567;
    public static final int miuix_appcompat_progressbar_horizontal_light = 2131231568;
    public static final int miuix_appcompat_progressbar_horizontal_primary_dark = 2131231569;
    public static final int miuix_appcompat_progressbar_horizontal_primary_light = 2131231570;
    public static final int miuix_appcompat_progressbar_indeterminate_bg_dark = 2131231571;
    public static final int miuix_appcompat_progressbar_indeterminate_bg_light = 2131231572;
    public static final int miuix_appcompat_progressbar_indeterminate_circle_dark = 2131231573;
    public static final int miuix_appcompat_progressbar_indeterminate_circle_light = 2131231574;
    public static final int miuix_appcompat_progressbar_indeterminate_dark = 2131231575;
    public static final int miuix_appcompat_progressbar_indeterminate_light = 2131231576;
    public static final int miuix_appcompat_seekbar_progress_bg_dark = 2131231596;
    public static final int miuix_appcompat_seekbar_progress_bg_light = 2131231597;
    public static final int miuix_appcompat_seekbar_progress_dark = 2131231598;
    public static final int miuix_appcompat_seekbar_progress_light = 2131231599;
    /**
     * Unlike its neighbours, this name has no _dark or _light partner. A single value serves both
     * themes.
     */
    public static final int miuix_appcompat_sliding_btn_slider_shadow = 2131231626;
    public static final int miuix_appcompat_text_select_handle_left_dark = 2131231638;
    public static final int miuix_appcompat_text_select_handle_left_light = 2131231639;
    /**
     * Each text-select handle has three variants: dark, light and mtrl_alpha. The mtrl_alpha one
     * sorts last in each group of three.
     */
    public static final int miuix_appcompat_text_select_handle_left_mtrl_alpha = 2131231640;
    public static final int miuix_appcompat_text_select_handle_middle_dark = 2131231641;
    public static final int miuix_appcompat_text_select_handle_middle_light = 2131231642;
    public static final int miuix_appcompat_text_select_handle_middle_mtrl_alpha = 2131231643;
    public static final int miuix_appcompat_text_select_handle_right_dark = 2131231644;
    public static final int miuix_appcompat_text_select_handle_right_light = 2131231645;
    public static final int miuix_appcompat_text_select_handle_right_mtrl_alpha = 2131231646;
    public static final int notification_action_background = 2131231711;
    public static final int notification_bg = 2131231712;
    public static final int notification_bg_low = 2131231713;
    public static final int notification_bg_low_normal = 2131231714;
    public static final int notification_bg_low_pressed = 2131231715;
    public static final int notification_bg_normal = 2131231716;
    public static final int notification_bg_normal_pressed = 2131231717;
    public static final int notification_icon_background = 2131231718;
    public static final int notification_template_icon_bg = 2131231719;
    public static final int notification_template_icon_low_bg = 2131231720;
    public static final int notification_tile_bg = 2131231721;
    public static final int notify_panel_notification_icon_bg = 2131231722;
    public static final int test_level_drawable = 2131231724;
    public static final int tooltip_frame_dark = 2131231725;
    public static final int tooltip_frame_light = 2131231726;

    /**
     * The private constructor stops anyone from creating instances. The class exists only to hold
     * the constants above.
     */
    private drawable() {
    }
}
}
