package com.xiaomi.fitness.device;

public final class R {
/**
 * Holds only int constants plus a private constructor, so it carries no state and is never
 * instantiated. Every field is a compile-time constant. javac copies each value into every class
 * that reads it, so changing a value here does not reach callers until they are recompiled too.
 */
public static final class drawable {
    /**
     * All values in this class share the upper 16 bits 0x7f08, and they rise in declaration order.
     * Only the low 16 bits tell two entries apart. Because the top byte 0x7f is below 0x80, each
     * value is a positive int, so signed comparison keeps this order. For example, 0x7f08004a is
     * 2131230794 and the last one, 0x7f0803f0, is 2131231728. Each value appears once, which a
     * switch over these constants needs, since duplicate case labels do not compile.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08004a;
    public static final int abc_action_bar_item_background_material = 0x7f08004b;
    public static final int abc_btn_borderless_material = 0x7f08004c;
    public static final int abc_btn_check_material = 0x7f08004d;
    public static final int abc_btn_check_material_anim = 0x7f08004e;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08004f;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080050;
    public static final int abc_btn_colored_material = 0x7f080051;
    public static final int abc_btn_default_mtrl_shape = 0x7f080052;
    public static final int abc_btn_radio_material = 0x7f080053;
    public static final int abc_btn_radio_material_anim = 0x7f080054;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080055;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080056;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080057;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080058;
    public static final int abc_cab_background_internal_bg = 0x7f080059;
    public static final int abc_cab_background_top_material = 0x7f08005a;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f08005b;
    public static final int abc_control_background_material = 0x7f08005c;
    public static final int abc_dialog_material_background = 0x7f08005d;
    public static final int abc_edit_text_material = 0x7f08005e;
    public static final int abc_ic_ab_back_material = 0x7f08005f;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080060;
    public static final int abc_ic_clear_material = 0x7f080061;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080062;
    public static final int abc_ic_go_search_api_material = 0x7f080063;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080064;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080065;
    public static final int abc_ic_menu_overflow_material = 0x7f080066;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080067;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080068;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080069;
    public static final int abc_ic_search_api_material = 0x7f08006a;
    public static final int abc_ic_voice_search_api_material = 0x7f08006b;
    public static final int abc_item_background_holo_dark = 0x7f08006c;
    public static final int abc_item_background_holo_light = 0x7f08006d;
    public static final int abc_list_divider_material = 0x7f08006e;
    public static final int abc_list_divider_mtrl_alpha = 0x7f08006f;
    public static final int abc_list_focused_holo = 0x7f080070;
    public static final int abc_list_longpressed_holo = 0x7f080071;
    public static final int abc_list_pressed_holo_dark = 0x7f080072;
    public static final int abc_list_pressed_holo_light = 0x7f080073;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080074;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080075;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080076;
    public static final int abc_list_selector_disabled_holo_light = 0x7f080077;
    public static final int abc_list_selector_holo_dark = 0x7f080078;
    public static final int abc_list_selector_holo_light = 0x7f080079;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08007a;
    public static final int abc_popup_background_mtrl_mult = 0x7f08007b;
    public static final int abc_ratingbar_indicator_material = 0x7f08007c;
    public static final int abc_ratingbar_material = 0x7f08007d;
    public static final int abc_ratingbar_small_material = 0x7f08007e;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08007f;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080080;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080081;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080082;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080083;
    public static final int abc_seekbar_thumb_material = 0x7f080084;
    public static final int abc_seekbar_tick_mark_material = 0x7f080085;
    public static final int abc_seekbar_track_material = 0x7f080086;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f080087;
    public static final int abc_spinner_textfield_background_material = 0x7f080088;
    /**
     * The values are not contiguous. The previous entry is 0x7f080088 and this one is 0x7f08008b,
     * so 0x7f080089 and 0x7f08008a name no field here. Code that walks from the first value to the
     * last will meet numbers with no matching constant.
     */
    public static final int abc_switch_thumb_material = 0x7f08008b;
    public static final int abc_switch_track_mtrl_alpha = 0x7f08008c;
    public static final int abc_tab_indicator_material = 0x7f08008d;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f08008e;
    public static final int abc_text_cursor_material = 0x7f08008f;
    /**
     * Another gap: the values jump from 0x7f08008f to 0x7f080093, skipping three.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080093;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080094;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080095;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080096;
    public static final int abc_textfield_search_material = 0x7f080097;
    public static final int abc_vector_test = 0x7f080098;
    public static final int avd_hide_password = 0x7f080099;
    public static final int avd_show_password = 0x7f08009a;
    public static final int btn_checkbox_checked_mtrl = 0x7f08009b;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f08009c;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f08009d;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08009e;
    public static final int btn_radio_off_mtrl = 0x7f08009f;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800a0;
    public static final int btn_radio_on_mtrl = 0x7f0800a1;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800a2;
    /**
     * This gap runs from 0x7f0800a2 to 0x7f0800b7, leaving 20 values (0xa3 through 0xb6) unused
     * between the two neighbours.
     */
    public static final int design_fab_background = 0x7f0800b7;
    public static final int design_ic_visibility = 0x7f0800b8;
    public static final int design_ic_visibility_off = 0x7f0800b9;
    public static final int design_password_eye = 0x7f0800ba;
    public static final int design_snackbar_background = 0x7f0800bb;
    public static final int ic_clock_black_24dp = 0x7f0800c1;
    public static final int ic_contact_photo_bg = 0x7f0800c2;
    public static final int ic_contact_photo_fg = 0x7f0800c3;
    public static final int ic_contact_photo_mask = 0x7f0800c4;
    public static final int ic_keyboard_black_24dp = 0x7f0800c5;
    public static final int ic_launcher_background = 0x7f0800c7;
    public static final int ic_mtrl_checked_circle = 0x7f0800cc;
    public static final int ic_mtrl_chip_checked_black = 0x7f0800cd;
    public static final int ic_mtrl_chip_checked_circle = 0x7f0800ce;
    public static final int ic_mtrl_chip_close_circle = 0x7f0800cf;
    public static final int material_cursor_drawable = 0x7f0800dc;
    public static final int material_ic_calendar_black_24dp = 0x7f0800dd;
    public static final int material_ic_clear_black_24dp = 0x7f0800de;
    public static final int material_ic_edit_black_24dp = 0x7f0800df;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0800e0;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0800e1;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0800e2;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0800e3;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0800e4;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0800e5;
    /**
     * The widest gap in the list falls here. It goes from 0x7f0800e5 to 0x7f08014a, so 100 values
     * (0xe6 through 0x149) have no field in this class.
     */
    public static final int miuix_appcompat_action_bar_back_dark = 0x7f08014a;
    public static final int miuix_appcompat_action_bar_back_light = 0x7f08014b;
    public static final int miuix_appcompat_action_bar_bg_dark = 0x7f08014c;
    public static final int miuix_appcompat_action_bar_bg_light = 0x7f08014d;
    public static final int miuix_appcompat_action_bar_bg_navigation_dark = 0x7f08014e;
    public static final int miuix_appcompat_action_bar_bg_navigation_light = 0x7f08014f;
    public static final int miuix_appcompat_action_bar_embeded_tabs_bg_dark = 0x7f080150;
    public static final int miuix_appcompat_action_bar_embeded_tabs_bg_light = 0x7f080151;
    /**
     * Variants of one name are separate constants, and their values cannot be derived from each
     * other. This _dark entry is 0x7f080155, while its _light twin further down is 0x7f080158,
     * three apart rather than one. Adding 1 to a _dark value would land on the _expanded_dark
     * entry.
     */
    public static final int miuix_appcompat_action_bar_split_bg_dark = 0x7f080155;
    public static final int miuix_appcompat_action_bar_split_bg_expanded_dark = 0x7f080156;
    public static final int miuix_appcompat_action_bar_split_bg_expanded_light = 0x7f080157;
    /**
     * This is the _light counterpart of the _dark entry three lines up, 0x7f080155 + 3. Always
     * pick it by name, not by offset.
     */
    public static final int miuix_appcompat_action_bar_split_bg_light = 0x7f080158;
    public static final int miuix_appcompat_action_bar_split_bg_navigation_dark = 0x7f080159;
    public static final int miuix_appcompat_action_bar_split_bg_navigation_light = 0x7f08015a;
    public static final int miuix_appcompat_action_bar_stack_bg_dark = 0x7f08015b;
    public static final int miuix_appcompat_action_bar_stack_bg_light = 0x7f08015c;
    public static final int miuix_appcompat_action_bar_subtitle_bg_land = 0x7f08015d;
    public static final int miuix_appcompat_action_bar_tab_bg = 0x7f08015e;
    public static final int miuix_appcompat_action_bar_title_stack_bg_dark = 0x7f08015f;
    public static final int miuix_appcompat_action_bar_title_stack_bg_light = 0x7f080160;
    public static final int miuix_appcompat_action_button_add_secret_dark = 0x7f080161;
    public static final int miuix_appcompat_action_button_add_secret_light = 0x7f080162;
    public static final int miuix_appcompat_action_button_bg = 0x7f080163;
    public static final int miuix_appcompat_action_button_blacklist_dark = 0x7f080164;
    public static final int miuix_appcompat_action_button_blacklist_light = 0x7f080165;
    public static final int miuix_appcompat_action_button_copy_dark = 0x7f080166;
    public static final int miuix_appcompat_action_button_copy_light = 0x7f080167;
    public static final int miuix_appcompat_action_button_cut_dark = 0x7f080168;
    public static final int miuix_appcompat_action_button_cut_light = 0x7f080169;
    public static final int miuix_appcompat_action_button_discard_dark = 0x7f08016a;
    public static final int miuix_appcompat_action_button_discard_light = 0x7f08016b;
    public static final int miuix_appcompat_action_button_edit_dark = 0x7f08016c;
    public static final int miuix_appcompat_action_button_edit_light = 0x7f08016d;
    public static final int miuix_appcompat_action_button_edit_message_dark = 0x7f08016e;
    public static final int miuix_appcompat_action_button_edit_message_light = 0x7f08016f;
    public static final int miuix_appcompat_action_button_favorite_dark = 0x7f080170;
    public static final int miuix_appcompat_action_button_favorite_light = 0x7f080171;
    public static final int miuix_appcompat_action_button_main_bg = 0x7f080172;
    public static final int miuix_appcompat_action_button_main_delete = 0x7f080173;
    public static final int miuix_appcompat_action_button_main_edit = 0x7f080174;
    public static final int miuix_appcompat_action_button_main_new = 0x7f080175;
    public static final int miuix_appcompat_action_button_main_new_light = 0x7f080176;
    public static final int miuix_appcompat_action_button_main_new_normal_light = 0x7f080177;
    public static final int miuix_appcompat_action_button_main_new_pressed_light = 0x7f080178;
    public static final int miuix_appcompat_action_button_move_dark = 0x7f080179;
    public static final int miuix_appcompat_action_button_move_light = 0x7f08017a;
    public static final int miuix_appcompat_action_button_new_dark = 0x7f08017b;
    public static final int miuix_appcompat_action_button_new_light = 0x7f08017c;
    public static final int miuix_appcompat_action_button_paste_dark = 0x7f08017d;
    public static final int miuix_appcompat_action_button_paste_light = 0x7f08017e;
    public static final int miuix_appcompat_action_button_pause_dark = 0x7f08017f;
    public static final int miuix_appcompat_action_button_pause_light = 0x7f080180;
    public static final int miuix_appcompat_action_button_refresh_dark = 0x7f080181;
    public static final int miuix_appcompat_action_button_refresh_light = 0x7f080182;
    public static final int miuix_appcompat_action_button_remove_blacklist_dark = 0x7f080183;
    public static final int miuix_appcompat_action_button_remove_blacklist_light = 0x7f080184;
    public static final int miuix_appcompat_action_button_remove_secret_dark = 0x7f080185;
    public static final int miuix_appcompat_action_button_remove_secret_light = 0x7f080186;
    public static final int miuix_appcompat_action_button_rename_dark = 0x7f080187;
    public static final int miuix_appcompat_action_button_rename_light = 0x7f080188;
    public static final int miuix_appcompat_action_button_save_dark = 0x7f080189;
    public static final int miuix_appcompat_action_button_save_light = 0x7f08018a;
    public static final int miuix_appcompat_action_button_search_dark = 0x7f08018b;
    public static final int miuix_appcompat_action_button_search_light = 0x7f08018c;
    public static final int miuix_appcompat_action_button_send_dark = 0x7f08018d;
    public static final int miuix_appcompat_action_button_send_light = 0x7f08018e;
    public static final int miuix_appcompat_action_button_setting_dark = 0x7f08018f;
    public static final int miuix_appcompat_action_button_setting_light = 0x7f080190;
    public static final int miuix_appcompat_action_button_share_dark = 0x7f080191;
    public static final int miuix_appcompat_action_button_share_light = 0x7f080192;
    public static final int miuix_appcompat_action_button_stick_dark = 0x7f080193;
    public static final int miuix_appcompat_action_button_stick_light = 0x7f080194;
    public static final int miuix_appcompat_action_button_unfavorite_dark = 0x7f080195;
    public static final int miuix_appcompat_action_button_unfavorite_light = 0x7f080196;
    public static final int miuix_appcompat_action_button_unstick_dark = 0x7f080197;
    public static final int miuix_appcompat_action_button_unstick_light = 0x7f080198;
    public static final int miuix_appcompat_action_button_update_dark = 0x7f080199;
    public static final int miuix_appcompat_action_button_update_light = 0x7f08019a;
    public static final int miuix_appcompat_action_mode_bg_dark = 0x7f0801a1;
    public static final int miuix_appcompat_action_mode_bg_light = 0x7f0801a2;
    public static final int miuix_appcompat_action_mode_bg_navigation_dark = 0x7f0801a3;
    public static final int miuix_appcompat_action_mode_bg_navigation_light = 0x7f0801a4;
    public static final int miuix_appcompat_action_mode_button_bg_dark = 0x7f0801a5;
    public static final int miuix_appcompat_action_mode_button_bg_light = 0x7f0801a6;
    public static final int miuix_appcompat_action_mode_button_bg_single_disable_dark = 0x7f0801a7;
    public static final int miuix_appcompat_action_mode_button_bg_single_disable_light = 0x7f0801a8;
    public static final int miuix_appcompat_action_mode_button_bg_single_normal_dark = 0x7f0801a9;
    public static final int miuix_appcompat_action_mode_button_bg_single_normal_light = 0x7f0801aa;
    public static final int miuix_appcompat_action_mode_button_bg_single_pressed_dark = 0x7f0801ab;
    public static final int miuix_appcompat_action_mode_button_bg_single_pressed_light = 0x7f0801ac;
    public static final int miuix_appcompat_action_mode_button_bg_single_selected_dark = 0x7f0801ad;
    public static final int miuix_appcompat_action_mode_button_bg_single_selected_light = 0x7f0801ae;
    public static final int miuix_appcompat_action_mode_button_bg_single_selected_pressed_dark = 0x7f0801af;
    public static final int miuix_appcompat_action_mode_button_bg_single_selected_pressed_light = 0x7f0801b0;
    public static final int miuix_appcompat_action_mode_button_more_dark = 0x7f0801b1;
    public static final int miuix_appcompat_action_mode_button_more_light = 0x7f0801b2;
    public static final int miuix_appcompat_action_mode_immersion_close_dark = 0x7f0801b3;
    public static final int miuix_appcompat_action_mode_immersion_close_light = 0x7f0801b4;
    public static final int miuix_appcompat_action_mode_immersion_done_dark = 0x7f0801b5;
    public static final int miuix_appcompat_action_mode_immersion_done_light = 0x7f0801b6;
    public static final int miuix_appcompat_action_mode_immersion_more_dark = 0x7f0801b7;
    public static final int miuix_appcompat_action_mode_immersion_more_light = 0x7f0801b8;
    public static final int miuix_appcompat_action_mode_split_bg_navigation_dark = 0x7f0801b9;
    public static final int miuix_appcompat_action_mode_split_bg_navigation_light = 0x7f0801ba;
    /**
     * The same rule applies in this group. The plain _dark value is 0x7f0801bb and the plain
     * _light value is 0x7f0801be, because the two _disable entries sort between them.
     */
    public static final int miuix_appcompat_action_mode_title_button_bg_dark = 0x7f0801bb;
    public static final int miuix_appcompat_action_mode_title_button_bg_disable_dark = 0x7f0801bc;
    public static final int miuix_appcompat_action_mode_title_button_bg_disable_light = 0x7f0801bd;
    public static final int miuix_appcompat_action_mode_title_button_bg_light = 0x7f0801be;
    public static final int miuix_appcompat_action_mode_title_button_bg_normal_dark = 0x7f0801bf;
    public static final int miuix_appcompat_action_mode_title_button_bg_normal_light = 0x7f0801c0;
    public static final int miuix_appcompat_action_mode_title_button_bg_pressed_dark = 0x7f0801c1;
    public static final int miuix_appcompat_action_mode_title_button_bg_pressed_light = 0x7f0801c2;
    /**
     * The values skip 0x7f0801c3 before this entry and 0x7f0801c6 before the _confirm pair.
     * Neighbouring names can still have a hole between them.
     */
    public static final int miuix_appcompat_action_mode_title_button_cancel_dark = 0x7f0801c4;
    public static final int miuix_appcompat_action_mode_title_button_cancel_light = 0x7f0801c5;
    public static final int miuix_appcompat_action_mode_title_button_confirm_dark = 0x7f0801c7;
    public static final int miuix_appcompat_action_mode_title_button_confirm_light = 0x7f0801c8;
    public static final int miuix_appcompat_action_mode_title_button_delete_dark = 0x7f0801ca;
    public static final int miuix_appcompat_action_mode_title_button_delete_light = 0x7f0801cb;
    public static final int miuix_appcompat_action_mode_title_button_deselect_all_dark = 0x7f0801cd;
    public static final int miuix_appcompat_action_mode_title_button_deselect_all_light = 0x7f0801ce;
    public static final int miuix_appcompat_action_mode_title_button_select_all_dark = 0x7f0801d0;
    public static final int miuix_appcompat_action_mode_title_button_select_all_light = 0x7f0801d1;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_dark = 0x7f0801d2;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_disable_dark = 0x7f0801d3;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_disable_light = 0x7f0801d4;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_light = 0x7f0801d5;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_normal_dark = 0x7f0801d6;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_normal_light = 0x7f0801d7;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_pressed_dark = 0x7f0801d8;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_pressed_light = 0x7f0801d9;
    /**
     * The entries up to here form _dark/_light pairs, but this one and the next stand alone. A
     * name with no _dark or _light suffix has no twin to switch to.
     */
    public static final int miuix_appcompat_action_tab_badge = 0x7f0801da;
    public static final int miuix_appcompat_alphabet_indexer_bg = 0x7f0801db;
    public static final int miuix_appcompat_alphabet_indexer_bg_dark = 0x7f0801dc;
    public static final int miuix_appcompat_alphabet_indexer_overlay_dark = 0x7f0801dd;
    public static final int miuix_appcompat_alphabet_indexer_overlay_light = 0x7f0801de;
    public static final int miuix_appcompat_arrow_filter_sort_tab_view_dark = 0x7f0801e5;
    public static final int miuix_appcompat_arrow_filter_sort_tab_view_light = 0x7f0801e6;
    public static final int miuix_appcompat_arrow_popup_bg_dark = 0x7f0801e7;
    public static final int miuix_appcompat_arrow_popup_bg_light = 0x7f0801e8;
    public static final int miuix_appcompat_arrow_popup_bottom_left_dark = 0x7f0801e9;
    public static final int miuix_appcompat_arrow_popup_bottom_left_light = 0x7f0801ea;
    public static final int miuix_appcompat_arrow_popup_bottom_middle_dark = 0x7f0801eb;
    public static final int miuix_appcompat_arrow_popup_bottom_middle_light = 0x7f0801ec;
    public static final int miuix_appcompat_arrow_popup_bottom_right_dark = 0x7f0801ed;
    public static final int miuix_appcompat_arrow_popup_bottom_right_light = 0x7f0801ee;
    public static final int miuix_appcompat_arrow_popup_left_dark = 0x7f0801ef;
    public static final int miuix_appcompat_arrow_popup_left_light = 0x7f0801f0;
    public static final int miuix_appcompat_arrow_popup_right_dark = 0x7f0801f1;
    public static final int miuix_appcompat_arrow_popup_right_light = 0x7f0801f2;
    public static final int miuix_appcompat_arrow_popup_top_left_dark = 0x7f0801f3;
    public static final int miuix_appcompat_arrow_popup_top_left_light = 0x7f0801f4;
    public static final int miuix_appcompat_arrow_popup_top_middle_dark = 0x7f0801f5;
    public static final int miuix_appcompat_arrow_popup_top_middle_light = 0x7f0801f6;
    public static final int miuix_appcompat_arrow_popup_top_right_dark = 0x7f0801f7;
    public static final int miuix_appcompat_arrow_popup_top_right_light = 0x7f0801f8;
    public static final int miuix_appcompat_arrow_up_down = 0x7f0801f9;
    public static final int miuix_appcompat_arrow_up_down_integrated = 0x7f0801fa;
    public static final int miuix_appcompat_auto_complete_text_input_background = 0x7f0801fb;
    public static final int miuix_appcompat_auto_complete_text_popup_background = 0x7f0801fc;
    public static final int miuix_appcompat_btn_bg_dialog_foreground = 0x7f0801fe;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_dark = 0x7f0801ff;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_dark_p1 = 0x7f080200;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_dark_p2 = 0x7f080201;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_dark_p3 = 0x7f080202;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_light = 0x7f080203;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_light_p1 = 0x7f080204;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_light_p2 = 0x7f080205;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_light_p3 = 0x7f080206;
    public static final int miuix_appcompat_btn_bg_rect_dark = 0x7f080207;
    public static final int miuix_appcompat_btn_bg_rect_light = 0x7f080208;
    public static final int miuix_appcompat_btn_bg_rect_normal_dark = 0x7f080209;
    public static final int miuix_appcompat_btn_bg_rect_normal_light = 0x7f08020a;
    public static final int miuix_appcompat_btn_bg_rect_pressed_dark = 0x7f08020b;
    public static final int miuix_appcompat_btn_bg_rect_pressed_light = 0x7f08020c;
    public static final int miuix_appcompat_btn_bg_warn_dark = 0x7f08020d;
    public static final int miuix_appcompat_btn_bg_warn_light = 0x7f08020e;
    public static final int miuix_appcompat_btn_bg_warn_single_disable_dark = 0x7f08020f;
    public static final int miuix_appcompat_btn_bg_warn_single_disable_light = 0x7f080210;
    public static final int miuix_appcompat_btn_bg_warn_single_normal_dark = 0x7f080211;
    public static final int miuix_appcompat_btn_bg_warn_single_normal_light = 0x7f080212;
    public static final int miuix_appcompat_btn_bg_warn_single_pressed_dark = 0x7f080213;
    public static final int miuix_appcompat_btn_bg_warn_single_pressed_light = 0x7f080214;
    public static final int miuix_appcompat_btn_checkbox_dark = 0x7f080215;
    public static final int miuix_appcompat_btn_checkbox_dialog_dark = 0x7f080216;
    public static final int miuix_appcompat_btn_checkbox_dialog_light = 0x7f080217;
    public static final int miuix_appcompat_btn_checkbox_dialog_off_disabled_dark = 0x7f080218;
    public static final int miuix_appcompat_btn_checkbox_dialog_off_disabled_light = 0x7f080219;
    public static final int miuix_appcompat_btn_checkbox_dialog_off_normal_dark = 0x7f08021a;
    public static final int miuix_appcompat_btn_checkbox_dialog_off_normal_light = 0x7f08021b;
    public static final int miuix_appcompat_btn_checkbox_dialog_on_disabled_dark = 0x7f08021c;
    public static final int miuix_appcompat_btn_checkbox_dialog_on_disabled_light = 0x7f08021d;
    public static final int miuix_appcompat_btn_checkbox_dialog_on_normal_dark = 0x7f08021e;
    public static final int miuix_appcompat_btn_checkbox_dialog_on_normal_light = 0x7f08021f;
    public static final int miuix_appcompat_btn_checkbox_expand_dark = 0x7f080220;
    public static final int miuix_appcompat_btn_checkbox_expand_light = 0x7f080221;
    public static final int miuix_appcompat_btn_checkbox_light = 0x7f080222;
    public static final int miuix_appcompat_btn_checkbox_off_disabled_dark = 0x7f080223;
    public static final int miuix_appcompat_btn_checkbox_off_disabled_light = 0x7f080224;
    public static final int miuix_appcompat_btn_checkbox_off_normal_dark = 0x7f080225;
    public static final int miuix_appcompat_btn_checkbox_off_normal_light = 0x7f080226;
    public static final int miuix_appcompat_btn_checkbox_off_to_on_dark = 0x7f080227;
    public static final int miuix_appcompat_btn_checkbox_off_to_on_light = 0x7f080228;
    public static final int miuix_appcompat_btn_checkbox_on_disabled_dark = 0x7f080229;
    public static final int miuix_appcompat_btn_checkbox_on_disabled_light = 0x7f08022a;
    public static final int miuix_appcompat_btn_checkbox_on_normal_dark = 0x7f08022b;
    public static final int miuix_appcompat_btn_checkbox_on_normal_light = 0x7f08022c;
    public static final int miuix_appcompat_btn_checkbox_on_to_off_dark = 0x7f08022d;
    public static final int miuix_appcompat_btn_checkbox_on_to_off_light = 0x7f08022e;
    public static final int miuix_appcompat_btn_inline_delete_dark = 0x7f080235;
    public static final int miuix_appcompat_btn_inline_delete_light = 0x7f080236;
    public static final int miuix_appcompat_btn_inline_delete_normal_dark = 0x7f080237;
    public static final int miuix_appcompat_btn_inline_delete_normal_light = 0x7f080238;
    public static final int miuix_appcompat_btn_inline_delete_pressed_dark = 0x7f080239;
    public static final int miuix_appcompat_btn_inline_delete_pressed_light = 0x7f08023a;
    public static final int miuix_appcompat_btn_inline_detail_dark = 0x7f08023b;
    public static final int miuix_appcompat_btn_inline_detail_disable_dark = 0x7f08023c;
    public static final int miuix_appcompat_btn_inline_detail_disable_light = 0x7f08023d;
    public static final int miuix_appcompat_btn_inline_detail_light = 0x7f08023e;
    public static final int miuix_appcompat_btn_inline_detail_normal_dark = 0x7f08023f;
    public static final int miuix_appcompat_btn_inline_detail_normal_light = 0x7f080240;
    public static final int miuix_appcompat_btn_inline_detail_pressed_dark = 0x7f080241;
    public static final int miuix_appcompat_btn_inline_detail_pressed_light = 0x7f080242;
    public static final int miuix_appcompat_btn_inline_expand_dark = 0x7f080243;
    public static final int miuix_appcompat_btn_inline_expand_disable_dark = 0x7f080244;
    public static final int miuix_appcompat_btn_inline_expand_disable_light = 0x7f080245;
    public static final int miuix_appcompat_btn_inline_expand_light = 0x7f080246;
    public static final int miuix_appcompat_btn_inline_expand_normal_dark = 0x7f080247;
    public static final int miuix_appcompat_btn_inline_expand_normal_light = 0x7f080248;
    public static final int miuix_appcompat_btn_inline_expand_pressed_dark = 0x7f080249;
    public static final int miuix_appcompat_btn_inline_expand_pressed_light = 0x7f08024a;
    public static final int miuix_appcompat_btn_inline_shrink_dark = 0x7f08024b;
    public static final int miuix_appcompat_btn_inline_shrink_disable_dark = 0x7f08024c;
    public static final int miuix_appcompat_btn_inline_shrink_disable_light = 0x7f08024d;
    public static final int miuix_appcompat_btn_inline_shrink_light = 0x7f08024e;
    public static final int miuix_appcompat_btn_inline_shrink_normal_dark = 0x7f08024f;
    public static final int miuix_appcompat_btn_inline_shrink_normal_light = 0x7f080250;
    public static final int miuix_appcompat_btn_inline_shrink_pressed_dark = 0x7f080251;
    public static final int miuix_appcompat_btn_inline_shrink_pressed_light = 0x7f080252;
    public static final int miuix_appcompat_btn_radio_arrow = 0x7f080253;
    public static final int miuix_appcompat_btn_radio_arrow_off = 0x7f080254;
    public static final int miuix_appcompat_btn_radio_dark = 0x7f080255;
    public static final int miuix_appcompat_btn_radio_light = 0x7f080256;
    public static final int miuix_appcompat_btn_radio_off_disabled_dark = 0x7f080257;
    public static final int miuix_appcompat_btn_radio_off_disabled_light = 0x7f080258;
    public static final int miuix_appcompat_btn_radio_off_normal_dark = 0x7f080259;
    public static final int miuix_appcompat_btn_radio_off_normal_light = 0x7f08025a;
    public static final int miuix_appcompat_btn_radio_off_to_on_dark = 0x7f08025b;
    public static final int miuix_appcompat_btn_radio_off_to_on_light = 0x7f08025c;
    public static final int miuix_appcompat_btn_radio_on_dark = 0x7f08025d;
    public static final int miuix_appcompat_btn_radio_on_disabled_dark = 0x7f08025e;
    public static final int miuix_appcompat_btn_radio_on_disabled_light = 0x7f08025f;
    public static final int miuix_appcompat_btn_radio_on_light = 0x7f080260;
    public static final int miuix_appcompat_btn_radio_on_normal_dark = 0x7f080261;
    public static final int miuix_appcompat_btn_radio_on_normal_light = 0x7f080262;
    public static final int miuix_appcompat_btn_radio_on_to_off_dark = 0x7f080263;
    public static final int miuix_appcompat_btn_radio_on_to_off_light = 0x7f080264;
    public static final int miuix_appcompat_context_menu_separate_item_bg_dark = 0x7f080267;
    public static final int miuix_appcompat_context_menu_separate_item_bg_light = 0x7f080268;
    public static final int miuix_appcompat_default_btn_radio_arrow_on = 0x7f08026b;
    public static final int miuix_appcompat_default_ic_invisible_dark = 0x7f08026c;
    public static final int miuix_appcompat_default_ic_invisible_light = 0x7f08026d;
    public static final int miuix_appcompat_default_ic_visible_dark = 0x7f08026e;
    public static final int miuix_appcompat_default_ic_visible_light = 0x7f08026f;
    public static final int miuix_appcompat_dialog_bg_dark = 0x7f080270;
    public static final int miuix_appcompat_dialog_bg_dark_common = 0x7f080271;
    public static final int miuix_appcompat_dialog_bg_dark_smooth = 0x7f080272;
    public static final int miuix_appcompat_dialog_bg_light = 0x7f080273;
    public static final int miuix_appcompat_dialog_bg_light_common = 0x7f080274;
    public static final int miuix_appcompat_dialog_bg_light_smooth = 0x7f080275;
    public static final int miuix_appcompat_dialog_default_btn_bg_dark = 0x7f080276;
    public static final int miuix_appcompat_dialog_default_btn_bg_dark_common = 0x7f080277;
    public static final int miuix_appcompat_dialog_default_btn_bg_dark_smooth = 0x7f080278;
    public static final int miuix_appcompat_dialog_default_btn_bg_light = 0x7f080279;
    public static final int miuix_appcompat_dialog_default_btn_bg_light_common = 0x7f08027a;
    public static final int miuix_appcompat_dialog_default_btn_bg_light_smooth = 0x7f08027b;
    public static final int miuix_appcompat_dialog_default_btn_bg_primary_dark = 0x7f08027c;
    public static final int miuix_appcompat_dialog_default_btn_bg_primary_dark_common = 0x7f08027d;
    public static final int miuix_appcompat_dialog_default_btn_bg_primary_dark_smooth = 0x7f08027e;
    public static final int miuix_appcompat_dialog_default_btn_bg_primary_light = 0x7f08027f;
    public static final int miuix_appcompat_dialog_default_btn_bg_primary_light_common = 0x7f080280;
    public static final int miuix_appcompat_dialog_default_btn_bg_primary_light_smooth = 0x7f080281;
    public static final int miuix_appcompat_dialog_round_bg_dark = 0x7f080282;
    public static final int miuix_appcompat_dialog_round_bg_dark_common = 0x7f080283;
    public static final int miuix_appcompat_dialog_round_bg_light = 0x7f080284;
    public static final int miuix_appcompat_dialog_round_bg_light_common = 0x7f080285;
    public static final int miuix_appcompat_dialog_spinner_bg_dark = 0x7f080286;
    public static final int miuix_appcompat_dialog_spinner_bg_light = 0x7f080287;
    public static final int miuix_appcompat_dialog_title_bg_dark = 0x7f080288;
    public static final int miuix_appcompat_dialog_title_bg_light = 0x7f080289;
    public static final int miuix_appcompat_divider_line_dark = 0x7f08028a;
    public static final int miuix_appcompat_divider_line_light = 0x7f08028b;
    public static final int miuix_appcompat_dropdown_indicator_down = 0x7f08028c;
    public static final int miuix_appcompat_dropdown_indicator_down_n = 0x7f08028d;
    public static final int miuix_appcompat_dropdown_indicator_down_p = 0x7f08028e;
    public static final int miuix_appcompat_dropdown_listview_bg_dark = 0x7f08028f;
    public static final int miuix_appcompat_dropdown_listview_bg_light = 0x7f080290;
    public static final int miuix_appcompat_edit_text_bg_dark = 0x7f080291;
    public static final int miuix_appcompat_edit_text_bg_dialog_dark = 0x7f080292;
    public static final int miuix_appcompat_edit_text_bg_dialog_light = 0x7f080293;
    public static final int miuix_appcompat_edit_text_bg_light = 0x7f080294;
    public static final int miuix_appcompat_edit_text_clear_btn_dark = 0x7f080295;
    public static final int miuix_appcompat_edit_text_clear_btn_light = 0x7f080296;
    public static final int miuix_appcompat_edit_text_clear_btn_on_dark = 0x7f080297;
    public static final int miuix_appcompat_edit_text_clear_btn_on_light = 0x7f080298;
    public static final int miuix_appcompat_edit_text_search_bg_dark = 0x7f080299;
    public static final int miuix_appcompat_edit_text_search_bg_light = 0x7f08029a;
    public static final int miuix_appcompat_edit_text_search_clear_btn_dark = 0x7f08029b;
    public static final int miuix_appcompat_edit_text_search_clear_btn_light = 0x7f08029c;
    public static final int miuix_appcompat_edit_text_search_clear_btn_on_dark = 0x7f08029d;
    public static final int miuix_appcompat_edit_text_search_clear_btn_on_light = 0x7f08029e;
    public static final int miuix_appcompat_edit_text_search_dark = 0x7f08029f;
    public static final int miuix_appcompat_edit_text_search_light = 0x7f0802a0;
    public static final int miuix_appcompat_edit_text_search_normal_dark = 0x7f0802a1;
    public static final int miuix_appcompat_edit_text_search_normal_light = 0x7f0802a2;
    public static final int miuix_appcompat_expander_close_dark = 0x7f0802a3;
    public static final int miuix_appcompat_expander_close_light = 0x7f0802a4;
    public static final int miuix_appcompat_expander_close_normal_dark = 0x7f0802a5;
    public static final int miuix_appcompat_expander_close_normal_light = 0x7f0802a6;
    public static final int miuix_appcompat_expander_close_pressed_dark = 0x7f0802a7;
    public static final int miuix_appcompat_expander_close_pressed_light = 0x7f0802a8;
    public static final int miuix_appcompat_expander_open_dark = 0x7f0802a9;
    public static final int miuix_appcompat_expander_open_light = 0x7f0802aa;
    public static final int miuix_appcompat_expander_open_normal_dark = 0x7f0802ab;
    public static final int miuix_appcompat_expander_open_normal_light = 0x7f0802ac;
    public static final int miuix_appcompat_expander_open_pressed_dark = 0x7f0802ad;
    public static final int miuix_appcompat_expander_open_pressed_light = 0x7f0802ae;
    public static final int miuix_appcompat_fab_empty_holder = 0x7f0802af;
    public static final int miuix_appcompat_filter_sort_hover_bg = 0x7f0802b0;
    public static final int miuix_appcompat_filter_sort_tab_view_bg_dark = 0x7f0802db;
    public static final int miuix_appcompat_filter_sort_tab_view_bg_light = 0x7f0802dc;
    public static final int miuix_appcompat_filter_sort_tab_view_bg_normal = 0x7f0802dd;
    public static final int miuix_appcompat_filter_sort_view_bg_dark = 0x7f0802e1;
    public static final int miuix_appcompat_filter_sort_view_bg_light = 0x7f0802e2;
    public static final int miuix_appcompat_floating_action_bar_split_bg_dark = 0x7f0802e3;
    public static final int miuix_appcompat_floating_action_bar_split_bg_expanded_dark = 0x7f0802e4;
    public static final int miuix_appcompat_floating_action_bar_split_bg_expanded_light = 0x7f0802e5;
    public static final int miuix_appcompat_floating_action_bar_split_bg_light = 0x7f0802e6;
    public static final int miuix_appcompat_floating_action_mode_bg_dark = 0x7f0802e7;
    public static final int miuix_appcompat_floating_action_mode_bg_light = 0x7f0802e8;
    public static final int miuix_appcompat_floating_list_menu_bg_dark = 0x7f0802e9;
    public static final int miuix_appcompat_floating_list_menu_bg_light = 0x7f0802ea;
    public static final int miuix_appcompat_floating_window_bg_dark = 0x7f0802eb;
    public static final int miuix_appcompat_floating_window_bg_light = 0x7f0802ec;
    public static final int miuix_appcompat_ic_edit_text_search_dark = 0x7f0802ed;
    public static final int miuix_appcompat_ic_edit_text_search_dark_with_padding = 0x7f0802ee;
    public static final int miuix_appcompat_ic_edit_text_search_with_padding = 0x7f0802f0;
    public static final int miuix_appcompat_ic_message_view_close_error_light = 0x7f0802f2;
    public static final int miuix_appcompat_ic_message_view_close_guide_light = 0x7f0802f4;
    public static final int miuix_appcompat_ic_message_view_close_warning_light = 0x7f0802f6;
    public static final int miuix_appcompat_ic_visibility_selector_dark = 0x7f0802f7;
    public static final int miuix_appcompat_ic_visibility_selector_light = 0x7f0802f8;
    public static final int miuix_appcompat_icon_favorite_dark = 0x7f0802f9;
    public static final int miuix_appcompat_icon_favorite_light = 0x7f0802fa;
    public static final int miuix_appcompat_icon_settings_dark = 0x7f0802fb;
    public static final int miuix_appcompat_icon_settings_light = 0x7f0802fc;
    public static final int miuix_appcompat_immersion_item_bg_dark = 0x7f0802fd;
    public static final int miuix_appcompat_immersion_item_bg_light = 0x7f0802fe;
    public static final int miuix_appcompat_immersion_window_bg_dark = 0x7f0802ff;
    public static final int miuix_appcompat_immersion_window_bg_light = 0x7f080300;
    public static final int miuix_appcompat_list_item_bg_dark = 0x7f080301;
    public static final int miuix_appcompat_list_item_bg_dialog_dark = 0x7f080302;
    public static final int miuix_appcompat_list_item_bg_dialog_light = 0x7f080303;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_dark = 0x7f080304;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_first_dark = 0x7f080305;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_first_light = 0x7f080306;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_last_dark = 0x7f080307;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_last_light = 0x7f080308;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_light = 0x7f080309;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_middle_dark = 0x7f08030a;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_middle_light = 0x7f08030b;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_single_dark = 0x7f08030c;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_single_light = 0x7f08030d;
    public static final int miuix_appcompat_list_item_bg_light = 0x7f08030e;
    public static final int miuix_appcompat_list_item_bg_multichoice_dark = 0x7f08030f;
    public static final int miuix_appcompat_list_item_bg_multichoice_light = 0x7f080310;
    public static final int miuix_appcompat_list_item_bg_normal_dark = 0x7f080311;
    public static final int miuix_appcompat_list_item_bg_normal_light = 0x7f080312;
    public static final int miuix_appcompat_list_item_bg_pressed_dark = 0x7f080313;
    public static final int miuix_appcompat_list_item_bg_pressed_light = 0x7f080314;
    public static final int miuix_appcompat_list_item_bg_selected_dark = 0x7f080315;
    public static final int miuix_appcompat_list_item_bg_selected_light = 0x7f080316;
    public static final int miuix_appcompat_list_item_fg_multichoice_dark = 0x7f080317;
    public static final int miuix_appcompat_list_item_fg_multichoice_light = 0x7f080318;
    public static final int miuix_appcompat_list_menu_bg_dark = 0x7f080319;
    public static final int miuix_appcompat_list_menu_bg_light = 0x7f08031a;
    public static final int miuix_appcompat_list_menu_item_bg_dark = 0x7f08031b;
    public static final int miuix_appcompat_list_menu_item_bg_light = 0x7f08031c;
    public static final int miuix_appcompat_list_popup_first_item_bg_normal_dark = 0x7f08031d;
    public static final int miuix_appcompat_list_popup_first_item_bg_normal_light = 0x7f08031e;
    public static final int miuix_appcompat_list_popup_first_item_bg_pressed_dark = 0x7f08031f;
    public static final int miuix_appcompat_list_popup_first_item_bg_pressed_light = 0x7f080320;
    public static final int miuix_appcompat_list_popup_item_bg_dark = 0x7f080321;
    public static final int miuix_appcompat_list_popup_item_bg_light = 0x7f080322;
    public static final int miuix_appcompat_list_popup_last_item_bg_normal_dark = 0x7f080323;
    public static final int miuix_appcompat_list_popup_last_item_bg_normal_light = 0x7f080324;
    public static final int miuix_appcompat_list_popup_last_item_bg_pressed_dark = 0x7f080325;
    public static final int miuix_appcompat_list_popup_last_item_bg_pressed_light = 0x7f080326;
    public static final int miuix_appcompat_list_popup_middle_item_bg_normal_dark = 0x7f080327;
    public static final int miuix_appcompat_list_popup_middle_item_bg_normal_light = 0x7f080328;
    public static final int miuix_appcompat_list_popup_middle_item_bg_pressed_dark = 0x7f080329;
    public static final int miuix_appcompat_list_popup_middle_item_bg_pressed_light = 0x7f08032a;
    public static final int miuix_appcompat_list_popup_single_item_bg_normal_dark = 0x7f08032b;
    public static final int miuix_appcompat_list_popup_single_item_bg_normal_light = 0x7f08032c;
    public static final int miuix_appcompat_list_popup_single_item_bg_pressed_dark = 0x7f08032d;
    public static final int miuix_appcompat_list_popup_single_item_bg_pressed_light = 0x7f08032e;
    public static final int miuix_appcompat_list_small_item_bg_light = 0x7f08032f;
    public static final int miuix_appcompat_list_small_item_first_bg_normal_light = 0x7f080330;
    public static final int miuix_appcompat_list_small_item_first_bg_pressed_light = 0x7f080331;
    public static final int miuix_appcompat_list_small_item_last_bg_normal_light = 0x7f080332;
    public static final int miuix_appcompat_list_small_item_last_bg_pressed_light = 0x7f080333;
    public static final int miuix_appcompat_list_small_item_middle_bg_normal_light = 0x7f080334;
    public static final int miuix_appcompat_list_small_item_middle_bg_pressed_light = 0x7f080335;
    public static final int miuix_appcompat_list_small_item_single_bg_normal_light = 0x7f080336;
    public static final int miuix_appcompat_list_small_item_single_bg_pressed_light = 0x7f080337;
    public static final int miuix_appcompat_list_view_item_group_header_bg_dark = 0x7f080338;
    public static final int miuix_appcompat_list_view_item_group_header_bg_light = 0x7f080339;
    public static final int miuix_appcompat_message_view_bg_error_dark = 0x7f08033a;
    public static final int miuix_appcompat_message_view_bg_error_light = 0x7f08033b;
    public static final int miuix_appcompat_message_view_bg_guide_dark = 0x7f08033c;
    public static final int miuix_appcompat_message_view_bg_guide_light = 0x7f08033d;
    public static final int miuix_appcompat_message_view_bg_warning_dark = 0x7f08033e;
    public static final int miuix_appcompat_message_view_bg_warning_light = 0x7f08033f;
    public static final int miuix_appcompat_number_picker_bg = 0x7f080341;
    public static final int miuix_appcompat_number_picker_bg_dark = 0x7f080342;
    public static final int miuix_appcompat_number_picker_bg_normal = 0x7f080343;
    public static final int miuix_appcompat_number_picker_bg_normal_dark = 0x7f080344;
    public static final int miuix_appcompat_number_picker_big_bg = 0x7f080345;
    public static final int miuix_appcompat_number_picker_big_bg_dark = 0x7f080346;
    public static final int miuix_appcompat_number_picker_big_bg_normal = 0x7f080347;
    public static final int miuix_appcompat_number_picker_big_bg_normal_dark = 0x7f080348;
    public static final int miuix_appcompat_popup_mask_1 = 0x7f080349;
    public static final int miuix_appcompat_popup_mask_2 = 0x7f08034a;
    public static final int miuix_appcompat_popup_mask_3 = 0x7f08034b;
    public static final int miuix_appcompat_popup_mask_4 = 0x7f08034c;
    public static final int miuix_appcompat_progressbar_horizontal_bg_dark = 0x7f08034d;
    public static final int miuix_appcompat_progressbar_horizontal_bg_light = 0x7f08034e;
    public static final int miuix_appcompat_progressbar_horizontal_dark = 0x7f08034f;
    public static final int miuix_appcompat_progressbar_horizontal_light = 0x7f080350;
    public static final int miuix_appcompat_progressbar_horizontal_primary_dark = 0x7f080351;
    public static final int miuix_appcompat_progressbar_horizontal_primary_light = 0x7f080352;
    public static final int miuix_appcompat_progressbar_indeterminate_bg_dark = 0x7f080353;
    public static final int miuix_appcompat_progressbar_indeterminate_bg_light = 0x7f080354;
    public static final int miuix_appcompat_progressbar_indeterminate_circle_dark = 0x7f080355;
    public static final int miuix_appcompat_progressbar_indeterminate_circle_light = 0x7f080356;
    public static final int miuix_appcompat_progressbar_indeterminate_dark = 0x7f080357;
    public static final int miuix_appcompat_progressbar_indeterminate_light = 0x7f080358;
    public static final int miuix_appcompat_ratingbar = 0x7f080359;
    public static final int miuix_appcompat_ratingbar_indicator = 0x7f08035a;
    public static final int miuix_appcompat_ratingbar_indicator_large = 0x7f08035b;
    public static final int miuix_appcompat_ratingbar_indicator_small = 0x7f08035c;
    public static final int miuix_appcompat_ratingbar_star_large_off = 0x7f08035d;
    public static final int miuix_appcompat_ratingbar_star_large_on = 0x7f08035e;
    public static final int miuix_appcompat_ratingbar_star_off = 0x7f08035f;
    public static final int miuix_appcompat_ratingbar_star_on = 0x7f080360;
    public static final int miuix_appcompat_ratingbar_star_small_off = 0x7f080361;
    public static final int miuix_appcompat_ratingbar_star_small_on = 0x7f080362;
    public static final int miuix_appcompat_scrollbar_thumb_vertical_dark = 0x7f080363;
    public static final int miuix_appcompat_scrollbar_thumb_vertical_light = 0x7f080364;
    public static final int miuix_appcompat_search_mode_bg_dark = 0x7f080365;
    public static final int miuix_appcompat_search_mode_bg_light = 0x7f080366;
    public static final int miuix_appcompat_search_mode_edit_text_bg_dark = 0x7f080367;
    public static final int miuix_appcompat_search_mode_edit_text_bg_light = 0x7f080368;
    public static final int miuix_appcompat_search_mode_input_bg_dark = 0x7f080369;
    public static final int miuix_appcompat_search_mode_input_bg_light = 0x7f08036a;
    public static final int miuix_appcompat_search_mode_trans_bg = 0x7f08036b;
    public static final int miuix_appcompat_seekbar_progress_bg_dark = 0x7f08036c;
    public static final int miuix_appcompat_seekbar_progress_bg_light = 0x7f08036d;
    public static final int miuix_appcompat_seekbar_progress_dark = 0x7f08036e;
    public static final int miuix_appcompat_seekbar_progress_light = 0x7f08036f;
    public static final int miuix_appcompat_settings_window_bg_dark = 0x7f080370;
    public static final int miuix_appcompat_settings_window_bg_light = 0x7f080371;
    public static final int miuix_appcompat_sliding_btn_bar_off_dark = 0x7f080372;
    public static final int miuix_appcompat_sliding_btn_bar_off_light = 0x7f080373;
    public static final int miuix_appcompat_sliding_btn_bar_on_dark = 0x7f080374;
    public static final int miuix_appcompat_sliding_btn_bar_on_light = 0x7f080375;
    public static final int miuix_appcompat_sliding_btn_bg_dark = 0x7f080376;
    public static final int miuix_appcompat_sliding_btn_bg_light = 0x7f080377;
    public static final int miuix_appcompat_sliding_btn_frame_dark = 0x7f080378;
    public static final int miuix_appcompat_sliding_btn_frame_light = 0x7f080379;
    /**
     * The _off_dark value 0x7f08037a and the _off_light value 0x7f08037d are three apart, skipping
     * 0x7b and 0x7c. The _on pair below shows the same spacing, 0x7f080382 and 0x7f080385.
     */
    public static final int miuix_appcompat_sliding_btn_slider_off_dark = 0x7f08037a;
    public static final int miuix_appcompat_sliding_btn_slider_off_light = 0x7f08037d;
    public static final int miuix_appcompat_sliding_btn_slider_off_normal_dark = 0x7f08037e;
    public static final int miuix_appcompat_sliding_btn_slider_off_normal_light = 0x7f08037f;
    public static final int miuix_appcompat_sliding_btn_slider_off_pressed_dark = 0x7f080380;
    public static final int miuix_appcompat_sliding_btn_slider_off_pressed_light = 0x7f080381;
    /**
     * This is the _on counterpart of the _off group above, again with two unused values before the
     * _light entry.
     */
    public static final int miuix_appcompat_sliding_btn_slider_on_dark = 0x7f080382;
    public static final int miuix_appcompat_sliding_btn_slider_on_light = 0x7f080385;
    public static final int miuix_appcompat_sliding_btn_slider_on_normal_dark = 0x7f080386;
    public static final int miuix_appcompat_sliding_btn_slider_on_normal_light = 0x7f080387;
    public static final int miuix_appcompat_sliding_btn_slider_on_pressed_dark = 0x7f080388;
    public static final int miuix_appcompat_sliding_btn_slider_on_pressed_light = 0x7f080389;
    public static final int miuix_appcompat_sliding_btn_slider_shadow = 0x7f08038a;
    public static final int miuix_appcompat_sliding_btn_slider_stroke_light = 0x7f08038b;
    public static final int miuix_appcompat_spinner_bg = 0x7f08038c;
    public static final int miuix_appcompat_spinner_bg_dark = 0x7f08038d;
    public static final int miuix_appcompat_spinner_popup_item_bg_dark = 0x7f08038e;
    public static final int miuix_appcompat_spinner_popup_item_bg_light = 0x7f08038f;
    public static final int miuix_appcompat_text_cursor_dark = 0x7f080394;
    public static final int miuix_appcompat_text_cursor_light = 0x7f080395;
    public static final int miuix_appcompat_text_select_handle_left_dark = 0x7f080396;
    public static final int miuix_appcompat_text_select_handle_left_light = 0x7f080397;
    public static final int miuix_appcompat_text_select_handle_left_mtrl_alpha = 0x7f080398;
    public static final int miuix_appcompat_text_select_handle_middle_dark = 0x7f080399;
    public static final int miuix_appcompat_text_select_handle_middle_light = 0x7f08039a;
    public static final int miuix_appcompat_text_select_handle_middle_mtrl_alpha = 0x7f08039b;
    public static final int miuix_appcompat_text_select_handle_right_dark = 0x7f08039c;
    public static final int miuix_appcompat_text_select_handle_right_light = 0x7f08039d;
    public static final int miuix_appcompat_text_select_handle_right_mtrl_alpha = 0x7f08039e;
    public static final int miuix_appcompat_window_bg = 0x7f08039f;
    public static final int miuix_appcompat_window_bg_dark = 0x7f0803a0;
    public static final int miuix_appcompat_window_bg_light = 0x7f0803a1;
    public static final int miuix_appcompat_window_bg_navigation_dark = 0x7f0803a2;
    public static final int miuix_appcompat_window_bg_navigation_light = 0x7f0803a3;
    public static final int miuix_appcompat_window_bg_secondary_dark = 0x7f0803a4;
    public static final int miuix_appcompat_window_bg_secondary_light = 0x7f0803a5;
    public static final int miuix_appcompat_window_content_mask_navigation = 0x7f0803a6;
    public static final int miuix_appcompat_window_content_mask_oled = 0x7f0803a7;
    public static final int miuix_appcompat_window_dialog_bg_dark = 0x7f0803a8;
    public static final int miuix_appcompat_window_dialog_bg_light = 0x7f0803a9;
    public static final int miuix_appcompat_window_search_mask = 0x7f0803aa;
    public static final int miuix_appcompat_window_search_mask_navigation = 0x7f0803ab;
    /**
     * From here on the names no longer share the long common prefix, but the values keep rising. A
     * new prefix does not restart or reorder the numbering.
     */
    public static final int miuix_ic_omit = 0x7f0803ac;
    public static final int miuix_ic_omit_selected = 0x7f0803ad;
    public static final int miuix_sbl_loading_progress_bg_light = 0x7f0803ae;
    public static final int miuix_sbl_loading_progress_circle_light = 0x7f0803af;
    public static final int miuix_sbl_loading_progress_circle_light_svg = 0x7f0803b0;
    public static final int miuix_sbl_simple_indicator_locked_body_blue = 0x7f0803b1;
    public static final int miuix_sbl_simple_indicator_locked_body_gray = 0x7f0803b2;
    public static final int miuix_sbl_simple_indicator_locked_header_blue = 0x7f0803b3;
    public static final int miuix_sbl_simple_indicator_locked_header_gray = 0x7f0803b4;
    public static final int miuix_sbl_tracking_progress_circle_bg = 0x7f0803b5;
    public static final int miuix_sbl_tracking_progress_ellipse_bg = 0x7f0803b6;
    public static final int miuix_stretchable_widget_state_collapse = 0x7f0803b7;
    public static final int miuix_stretchable_widget_state_expand = 0x7f0803b8;
    /**
     * The values jump from 0x7f0803b8 to 0x7f0803c4 here, leaving 11 values unused (0xb9 through
     * 0xc3).
     */
    public static final int mtrl_dialog_background = 0x7f0803c4;
    public static final int mtrl_dropdown_arrow = 0x7f0803c5;
    public static final int mtrl_ic_arrow_drop_down = 0x7f0803c6;
    public static final int mtrl_ic_arrow_drop_up = 0x7f0803c7;
    public static final int mtrl_ic_cancel = 0x7f0803c8;
    public static final int mtrl_ic_error = 0x7f0803cc;
    public static final int mtrl_navigation_bar_item_background = 0x7f0803ce;
    public static final int mtrl_popupmenu_background = 0x7f0803cf;
    public static final int mtrl_tabs_default_indicator = 0x7f0803dd;
    public static final int navigation_empty_icon = 0x7f0803de;
    public static final int notification_action_background = 0x7f0803df;
    public static final int notification_bg = 0x7f0803e0;
    public static final int notification_bg_low = 0x7f0803e1;
    public static final int notification_bg_low_normal = 0x7f0803e2;
    public static final int notification_bg_low_pressed = 0x7f0803e3;
    public static final int notification_bg_normal = 0x7f0803e4;
    public static final int notification_bg_normal_pressed = 0x7f0803e5;
    public static final int notification_icon_background = 0x7f0803e6;
    public static final int notification_template_icon_bg = 0x7f0803e7;
    public static final int notification_template_icon_low_bg = 0x7f0803e8;
    public static final int notification_tile_bg = 0x7f0803e9;
    public static final int notify_panel_notification_icon_bg = 0x7f0803ea;
    /**
     * The last gap skips 0x7f0803eb and 0x7f0803ec. The list then ends at 0x7f0803f0, the largest
     * value in this class.
     */
    public static final int tooltip_frame_dark = 0x7f0803ed;
    public static final int tooltip_frame_light = 0x7f0803ee;
    public static final int word_photo_bg_dark = 0x7f0803ef;
    public static final int word_photo_bg_light = 0x7f0803f0;

    /**
     * Private and empty, so no instance can be made. The constants are only reachable as static
     * members through the class name.
     */
    private drawable() {
    }
}
}
