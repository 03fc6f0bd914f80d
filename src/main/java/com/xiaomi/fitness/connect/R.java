package com.xiaomi.fitness.connect;

public final class R {
/**
 * Holds one int constant for each drawable resource name, and is used only for its static fields.
 * It is final and its constructor is private, so it can be neither subclassed nor instantiated.
 * Each field is a static final int with a constant initializer. javac therefore copies the number
 * into every class that reads it. Changing a value here does not reach callers compiled earlier
 * until they are rebuilt, and any of these names can serve as a switch case label. Each number has
 * to match the ID the packaged resource table gives the same name, or a lookup gets the wrong
 * drawable or none. Android lays an ID out as 0xPPTTEEEE: package byte, type byte, then a 16-bit
 * entry index.
 */
public static final class drawable {

  /**
   * Worked layout for the first value, 0x7f08004a. The package byte is 0x7f, the type byte 0x08
   * and the entry 0x004a, which is 74. In decimal the whole ID is 2131230794. The top byte is
   * below 0x80, so every value here is a positive int and none is 0. A 0 held where one of these
   * IDs is expected therefore matches no name in this class. Every value also shares the upper
   * half 0x7f08, so (id >>> 16) == 0x7f08 holds for all of them. A number that passes that test is
   * still not always one of these names, because the entries have gaps.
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

  public static final int abc_star_black_48dp = 0x7f080089;

  public static final int abc_star_half_black_48dp = 0x7f08008a;

  public static final int abc_switch_thumb_material = 0x7f08008b;

  public static final int abc_switch_track_mtrl_alpha = 0x7f08008c;

  public static final int abc_tab_indicator_material = 0x7f08008d;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f08008e;

  public static final int abc_text_cursor_material = 0x7f08008f;

  public static final int abc_text_select_handle_left_mtrl = 0x7f080090;

  public static final int abc_text_select_handle_middle_mtrl = 0x7f080091;

  public static final int abc_text_select_handle_right_mtrl = 0x7f080092;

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
   * The value jumps here from 0x7f0800a2 to 0x7f0800b7, a step of 21. Entry indices are not dense,
   * so no ID can be computed from a neighbour by adding or subtracting. Look each one up by name.
   */
  public static final int design_fab_background = 0x7f0800b7;

  public static final int design_ic_visibility = 0x7f0800b8;

  public static final int design_ic_visibility_off = 0x7f0800b9;

  public static final int design_password_eye = 0x7f0800ba;

  public static final int design_snackbar_background = 0x7f0800bb;

  /**
   * Another gap: the previous value ends at entry 0x0bb and this one starts at 0x0c1, so five
   * entry numbers in between match no name here.
   */
  public static final int ic_clock_black_24dp = 0x7f0800c1;

  public static final int ic_contact_photo_bg = 0x7f0800c2;

  public static final int ic_contact_photo_fg = 0x7f0800c3;

  public static final int ic_contact_photo_mask = 0x7f0800c4;

  public static final int ic_keyboard_black_24dp = 0x7f0800c5;

  /**
   * The step here is 2, from 0x7f0800c5 to 0x7f0800c7. The step after it is 5, to 0x7f0800cc.
   * Spacing between neighbours is not fixed anywhere in this class.
   */
  public static final int ic_launcher_background = 0x7f0800c7;

  public static final int ic_mtrl_checked_circle = 0x7f0800cc;

  public static final int ic_mtrl_chip_checked_black = 0x7f0800cd;

  public static final int ic_mtrl_chip_checked_circle = 0x7f0800ce;

  public static final int ic_mtrl_chip_close_circle = 0x7f0800cf;

  /**
   * The entry jumps from 0x0cf to 0x0dc, a step of 13, so code that walks a range of IDs here will
   * reach numbers with no name in this class.
   */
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

  public static final int miuix_action_icon_add_secret_dark = 0x7f0800e6;

  public static final int miuix_action_icon_add_secret_light = 0x7f0800e7;

  /**
   * This pair sits at adjacent IDs, 0x7f0800e8 and 0x7f0800e9. That spacing is not a rule: the
   * favorite pair further down is 3 apart. Refer to each variant by its own field, not as the
   * other plus one.
   */
  public static final int miuix_action_icon_back_dark = 0x7f0800e8;

  public static final int miuix_action_icon_back_light = 0x7f0800e9;

  public static final int miuix_action_icon_blocklist_dark = 0x7f0800ea;

  public static final int miuix_action_icon_blocklist_light = 0x7f0800eb;

  public static final int miuix_action_icon_cancel_dark = 0x7f0800ec;

  public static final int miuix_action_icon_cancel_light = 0x7f0800ed;

  public static final int miuix_action_icon_confirm_dark = 0x7f0800ee;

  public static final int miuix_action_icon_confirm_light = 0x7f0800ef;

  public static final int miuix_action_icon_copy_dark = 0x7f0800f0;

  public static final int miuix_action_icon_copy_light = 0x7f0800f1;

  public static final int miuix_action_icon_cut_dark = 0x7f0800f2;

  public static final int miuix_action_icon_cut_light = 0x7f0800f3;

  public static final int miuix_action_icon_delete_dark = 0x7f0800f4;

  public static final int miuix_action_icon_delete_light = 0x7f0800f5;

  public static final int miuix_action_icon_deselect_all_dark = 0x7f0800f6;

  public static final int miuix_action_icon_deselect_all_light = 0x7f0800f7;

  public static final int miuix_action_icon_discard_dark = 0x7f0800f8;

  public static final int miuix_action_icon_discard_light = 0x7f0800f9;

  public static final int miuix_action_icon_edit_dark = 0x7f0800fa;

  public static final int miuix_action_icon_edit_light = 0x7f0800fb;

  public static final int miuix_action_icon_edit_message_dark = 0x7f0800fc;

  public static final int miuix_action_icon_edit_message_light = 0x7f0800fd;

  /**
   * Worked counter-example to +1 pairing: favorite_dark is 0x7f0800fe and favorite_light is
   * 0x7f080101, 3 apart. The two disable variants sort between them and take 0x7f0800ff and
   * 0x7f080100.
   */
  public static final int miuix_action_icon_favorite_dark = 0x7f0800fe;

  public static final int miuix_action_icon_favorite_disable_dark = 0x7f0800ff;

  public static final int miuix_action_icon_favorite_disable_light = 0x7f080100;

  public static final int miuix_action_icon_favorite_light = 0x7f080101;

  public static final int miuix_action_icon_favorite_normal_dark = 0x7f080102;

  public static final int miuix_action_icon_favorite_normal_light = 0x7f080103;

  public static final int miuix_action_icon_immersion_close_dark = 0x7f080104;

  public static final int miuix_action_icon_immersion_close_light = 0x7f080105;

  public static final int miuix_action_icon_immersion_confirm_dark = 0x7f080106;

  public static final int miuix_action_icon_immersion_confirm_light = 0x7f080107;

  public static final int miuix_action_icon_immersion_delete_dark = 0x7f080108;

  public static final int miuix_action_icon_immersion_delete_light = 0x7f080109;

  public static final int miuix_action_icon_immersion_done_dark = 0x7f08010a;

  public static final int miuix_action_icon_immersion_done_light = 0x7f08010b;

  public static final int miuix_action_icon_immersion_more_dark = 0x7f08010c;

  public static final int miuix_action_icon_immersion_more_light = 0x7f08010d;

  public static final int miuix_action_icon_info_dark = 0x7f08010e;

  public static final int miuix_action_icon_info_light = 0x7f08010f;

  public static final int miuix_action_icon_more_dark = 0x7f080110;

  public static final int miuix_action_icon_more_light = 0x7f080111;

  public static final int miuix_action_icon_move_dark = 0x7f080112;

  public static final int miuix_action_icon_move_light = 0x7f080113;

  public static final int miuix_action_icon_navigator_switch_dark = 0x7f080114;

  public static final int miuix_action_icon_navigator_switch_light = 0x7f080115;

  public static final int miuix_action_icon_new_dark = 0x7f080116;

  public static final int miuix_action_icon_new_light = 0x7f080117;

  public static final int miuix_action_icon_order_dark = 0x7f080118;

  public static final int miuix_action_icon_order_light = 0x7f080119;

  public static final int miuix_action_icon_paste_dark = 0x7f08011a;

  public static final int miuix_action_icon_paste_light = 0x7f08011b;

  public static final int miuix_action_icon_pause_dark = 0x7f08011c;

  public static final int miuix_action_icon_pause_light = 0x7f08011d;

  public static final int miuix_action_icon_personal_dark = 0x7f08011e;

  public static final int miuix_action_icon_personal_light = 0x7f08011f;

  public static final int miuix_action_icon_play_dark = 0x7f080120;

  public static final int miuix_action_icon_play_light = 0x7f080121;

  public static final int miuix_action_icon_redo_dark = 0x7f080122;

  public static final int miuix_action_icon_redo_light = 0x7f080123;

  public static final int miuix_action_icon_refresh_dark = 0x7f080124;

  public static final int miuix_action_icon_refresh_light = 0x7f080125;

  public static final int miuix_action_icon_remove_blocklist_dark = 0x7f080126;

  public static final int miuix_action_icon_remove_blocklist_light = 0x7f080127;

  public static final int miuix_action_icon_remove_secret_dark = 0x7f080128;

  public static final int miuix_action_icon_remove_secret_light = 0x7f080129;

  public static final int miuix_action_icon_rename_dark = 0x7f08012a;

  public static final int miuix_action_icon_rename_light = 0x7f08012b;

  public static final int miuix_action_icon_restore_dark = 0x7f08012c;

  public static final int miuix_action_icon_restore_light = 0x7f08012d;

  public static final int miuix_action_icon_save_dark = 0x7f08012e;

  public static final int miuix_action_icon_save_light = 0x7f08012f;

  public static final int miuix_action_icon_scan_dark = 0x7f080130;

  public static final int miuix_action_icon_scan_light = 0x7f080131;

  public static final int miuix_action_icon_search_dark = 0x7f080132;

  public static final int miuix_action_icon_search_light = 0x7f080133;

  public static final int miuix_action_icon_select_all_dark = 0x7f080134;

  public static final int miuix_action_icon_select_all_light = 0x7f080135;

  public static final int miuix_action_icon_send_dark = 0x7f080136;

  public static final int miuix_action_icon_send_light = 0x7f080137;

  public static final int miuix_action_icon_settings_dark = 0x7f080138;

  public static final int miuix_action_icon_settings_light = 0x7f080139;

  public static final int miuix_action_icon_share_dark = 0x7f08013a;

  public static final int miuix_action_icon_share_light = 0x7f08013b;

  public static final int miuix_action_icon_stick_dark = 0x7f08013c;

  public static final int miuix_action_icon_stick_light = 0x7f08013d;

  public static final int miuix_action_icon_undo_dark = 0x7f08013e;

  public static final int miuix_action_icon_undo_light = 0x7f08013f;

  public static final int miuix_action_icon_unfavorite_dark = 0x7f080140;

  public static final int miuix_action_icon_unfavorite_disable_dark = 0x7f080141;

  public static final int miuix_action_icon_unfavorite_disable_light = 0x7f080142;

  public static final int miuix_action_icon_unfavorite_light = 0x7f080143;

  public static final int miuix_action_icon_unfavorite_normal_dark = 0x7f080144;

  public static final int miuix_action_icon_unfavorite_normal_light = 0x7f080145;

  public static final int miuix_action_icon_unstick_dark = 0x7f080146;

  public static final int miuix_action_icon_unstick_light = 0x7f080147;

  public static final int miuix_action_icon_update_dark = 0x7f080148;

  public static final int miuix_action_icon_update_light = 0x7f080149;

  public static final int miuix_appcompat_action_bar_back_dark = 0x7f08014a;

  public static final int miuix_appcompat_action_bar_back_light = 0x7f08014b;

  public static final int miuix_appcompat_action_bar_bg_dark = 0x7f08014c;

  public static final int miuix_appcompat_action_bar_bg_light = 0x7f08014d;

  public static final int miuix_appcompat_action_bar_bg_navigation_dark = 0x7f08014e;

  public static final int miuix_appcompat_action_bar_bg_navigation_light = 0x7f08014f;

  public static final int miuix_appcompat_action_bar_embeded_tabs_bg_dark = 0x7f080150;

  public static final int miuix_appcompat_action_bar_embeded_tabs_bg_light = 0x7f080151;

  /**
   * This name has no _dark or _light suffix, unlike the two fields after it, and it gets its own
   * ID, 0x7f080152. Each of the three is a separate resource, and none can be derived from
   * another.
   */
  public static final int miuix_appcompat_action_bar_navigator_switch = 0x7f080152;

  public static final int miuix_appcompat_action_bar_navigator_switch_dark = 0x7f080153;

  public static final int miuix_appcompat_action_bar_navigator_switch_light = 0x7f080154;

  public static final int miuix_appcompat_action_bar_split_bg_dark = 0x7f080155;

  public static final int miuix_appcompat_action_bar_split_bg_expanded_dark = 0x7f080156;

  public static final int miuix_appcompat_action_bar_split_bg_expanded_light = 0x7f080157;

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

  public static final int miuix_appcompat_action_icon_info_dark = 0x7f08019b;

  public static final int miuix_appcompat_action_icon_info_light = 0x7f08019c;

  public static final int miuix_appcompat_action_icon_personal_dark = 0x7f08019d;

  public static final int miuix_appcompat_action_icon_personal_light = 0x7f08019e;

  public static final int miuix_appcompat_action_icon_search_dark = 0x7f08019f;

  public static final int miuix_appcompat_action_icon_search_light = 0x7f0801a0;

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

  public static final int miuix_appcompat_action_mode_title_button_bg_dark = 0x7f0801bb;

  public static final int miuix_appcompat_action_mode_title_button_bg_disable_dark = 0x7f0801bc;

  public static final int miuix_appcompat_action_mode_title_button_bg_disable_light = 0x7f0801bd;

  public static final int miuix_appcompat_action_mode_title_button_bg_light = 0x7f0801be;

  public static final int miuix_appcompat_action_mode_title_button_bg_normal_dark = 0x7f0801bf;

  public static final int miuix_appcompat_action_mode_title_button_bg_normal_light = 0x7f0801c0;

  public static final int miuix_appcompat_action_mode_title_button_bg_pressed_dark = 0x7f0801c1;

  public static final int miuix_appcompat_action_mode_title_button_bg_pressed_light = 0x7f0801c2;

  /**
   * The cancel, confirm, delete, deselect_all and select_all groups each have a plain name
   * followed by _dark and _light at the next two IDs. For cancel these are 0x7f0801c3, 0x7f0801c4
   * and 0x7f0801c5. This spacing holds only inside these groups and is not a rule for the class.
   */
  public static final int miuix_appcompat_action_mode_title_button_cancel = 0x7f0801c3;

  public static final int miuix_appcompat_action_mode_title_button_cancel_dark = 0x7f0801c4;

  public static final int miuix_appcompat_action_mode_title_button_cancel_light = 0x7f0801c5;

  public static final int miuix_appcompat_action_mode_title_button_confirm = 0x7f0801c6;

  public static final int miuix_appcompat_action_mode_title_button_confirm_dark = 0x7f0801c7;

  public static final int miuix_appcompat_action_mode_title_button_confirm_light = 0x7f0801c8;

  public static final int miuix_appcompat_action_mode_title_button_delete = 0x7f0801c9;

  public static final int miuix_appcompat_action_mode_title_button_delete_dark = 0x7f0801ca;

  public static final int miuix_appcompat_action_mode_title_button_delete_light = 0x7f0801cb;

  public static final int miuix_appcompat_action_mode_title_button_deselect_all = 0x7f0801cc;

  public static final int miuix_appcompat_action_mode_title_button_deselect_all_dark = 0x7f0801cd;

  public static final int miuix_appcompat_action_mode_title_button_deselect_all_light = 0x7f0801ce;

  public static final int miuix_appcompat_action_mode_title_button_select_all = 0x7f0801cf;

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

  public static final int miuix_appcompat_action_tab_badge = 0x7f0801da;

  public static final int miuix_appcompat_alphabet_indexer_bg = 0x7f0801db;

  public static final int miuix_appcompat_alphabet_indexer_bg_dark = 0x7f0801dc;

  public static final int miuix_appcompat_alphabet_indexer_overlay_dark = 0x7f0801dd;

  public static final int miuix_appcompat_alphabet_indexer_overlay_light = 0x7f0801de;

  public static final int miuix_appcompat_arrow_filter_sort_tab_view2_activated_dark = 0x7f0801df;

  public static final int miuix_appcompat_arrow_filter_sort_tab_view2_activated_light = 0x7f0801e0;

  public static final int miuix_appcompat_arrow_filter_sort_tab_view2_dark = 0x7f0801e1;

  public static final int miuix_appcompat_arrow_filter_sort_tab_view2_light = 0x7f0801e2;

  public static final int miuix_appcompat_arrow_filter_sort_tab_view2_normal_dark = 0x7f0801e3;

  public static final int miuix_appcompat_arrow_filter_sort_tab_view2_normal_light = 0x7f0801e4;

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

  public static final int miuix_appcompat_badge_drawable = 0x7f0801fd;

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

  public static final int miuix_appcompat_btn_inline_add_dark = 0x7f08022f;

  public static final int miuix_appcompat_btn_inline_add_light = 0x7f080230;

  public static final int miuix_appcompat_btn_inline_add_normal_dark = 0x7f080231;

  public static final int miuix_appcompat_btn_inline_add_normal_light = 0x7f080232;

  public static final int miuix_appcompat_btn_inline_add_pressed_dark = 0x7f080233;

  public static final int miuix_appcompat_btn_inline_add_pressed_light = 0x7f080234;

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

  public static final int miuix_appcompat_coloured_btn_fg_dark = 0x7f080265;

  public static final int miuix_appcompat_coloured_btn_fg_light = 0x7f080266;

  public static final int miuix_appcompat_context_menu_separate_item_bg_dark = 0x7f080267;

  public static final int miuix_appcompat_context_menu_separate_item_bg_light = 0x7f080268;

  public static final int miuix_appcompat_default_btn_fg_dark = 0x7f080269;

  public static final int miuix_appcompat_default_btn_fg_light = 0x7f08026a;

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

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_blur_normal_dark = 0x7f0802b1;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_blur_normal_light = 0x7f0802b2;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_blur_selected_dark = 0x7f0802b3;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_blur_selected_light = 0x7f0802b4;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_dark = 0x7f0802b5;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_dark_secondary = 0x7f0802b6;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_light = 0x7f0802b7;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_light_secondary = 0x7f0802b8;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_normal_dark = 0x7f0802b9;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_normal_light = 0x7f0802ba;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_selected_dark = 0x7f0802bb;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_selected_dark_secondary = 0x7f0802bc;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_selected_light = 0x7f0802bd;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_selected_light_secondary = 0x7f0802be;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_dark = 0x7f0802bf;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_hovered_activated_dark = 0x7f0802c0;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_hovered_activated_light = 0x7f0802c1;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_hovered_dark = 0x7f0802c2;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_hovered_light = 0x7f0802c3;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_light = 0x7f0802c4;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_pressed_dark = 0x7f0802c5;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_pressed_light = 0x7f0802c6;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_dark = 0x7f0802c7;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_dark_secondary = 0x7f0802c8;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_activated_dark = 0x7f0802c9;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_activated_dark_secondary = 0x7f0802ca;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_activated_light = 0x7f0802cb;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_activated_light_secondary = 0x7f0802cc;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_dark = 0x7f0802cd;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_dark_secondary = 0x7f0802ce;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_light = 0x7f0802cf;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_light_secondary = 0x7f0802d0;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_light = 0x7f0802d1;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_normal_dark = 0x7f0802d2;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_normal_dark_secondary = 0x7f0802d3;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_normal_light = 0x7f0802d4;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_normal_light_secondary = 0x7f0802d5;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_pressed_dark = 0x7f0802d6;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_pressed_dark_secondary = 0x7f0802d7;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_pressed_light = 0x7f0802d8;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_pressed_light_secondary = 0x7f0802d9;

  public static final int miuix_appcompat_filter_sort_tab_view2_hover_normal_light_secondary = 0x7f0802da;

  public static final int miuix_appcompat_filter_sort_tab_view_bg_dark = 0x7f0802db;

  public static final int miuix_appcompat_filter_sort_tab_view_bg_light = 0x7f0802dc;

  public static final int miuix_appcompat_filter_sort_tab_view_bg_normal = 0x7f0802dd;

  /**
   * The entry goes from 0x2dd to 0x2e0, skipping 0x2de and 0x2df, though both names sort next to
   * each other. A name's position in this listing does not fix its number.
   */
  public static final int miuix_appcompat_filter_sort_view2_bg_translucent = 0x7f0802e0;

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

  public static final int miuix_appcompat_ic_edit_text_search_light = 0x7f0802ef;

  public static final int miuix_appcompat_ic_edit_text_search_with_padding = 0x7f0802f0;

  public static final int miuix_appcompat_ic_message_view_close_error_dark = 0x7f0802f1;

  public static final int miuix_appcompat_ic_message_view_close_error_light = 0x7f0802f2;

  public static final int miuix_appcompat_ic_message_view_close_guide_dark = 0x7f0802f3;

  public static final int miuix_appcompat_ic_message_view_close_guide_light = 0x7f0802f4;

  public static final int miuix_appcompat_ic_message_view_close_warning_dark = 0x7f0802f5;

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

  /**
   * The entry goes from 0x31a to 0x31d. Two entry numbers between these neighbours have no field
   * here.
   */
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

  public static final int miuix_appcompat_navigation_rearrange_icon = 0x7f080340;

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

  public static final int miuix_appcompat_sliding_btn_slider_off_dark = 0x7f08037a;

  public static final int miuix_appcompat_sliding_btn_slider_off_disable_dark = 0x7f08037b;

  public static final int miuix_appcompat_sliding_btn_slider_off_disable_light = 0x7f08037c;

  public static final int miuix_appcompat_sliding_btn_slider_off_light = 0x7f08037d;

  public static final int miuix_appcompat_sliding_btn_slider_off_normal_dark = 0x7f08037e;

  public static final int miuix_appcompat_sliding_btn_slider_off_normal_light = 0x7f08037f;

  public static final int miuix_appcompat_sliding_btn_slider_off_pressed_dark = 0x7f080380;

  public static final int miuix_appcompat_sliding_btn_slider_off_pressed_light = 0x7f080381;

  public static final int miuix_appcompat_sliding_btn_slider_on_dark = 0x7f080382;

  public static final int miuix_appcompat_sliding_btn_slider_on_disable_dark = 0x7f080383;

  public static final int miuix_appcompat_sliding_btn_slider_on_disable_light = 0x7f080384;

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

  public static final int miuix_appcompat_suspend_menu_bg_dark = 0x7f080390;

  public static final int miuix_appcompat_suspend_menu_bg_dark_with_border = 0x7f080391;

  public static final int miuix_appcompat_suspend_menu_bg_light = 0x7f080392;

  public static final int miuix_appcompat_suspend_menu_bg_light_with_border = 0x7f080393;

  public static final int miuix_appcompat_text_cursor_dark = 0x7f080394;

  public static final int miuix_appcompat_text_cursor_light = 0x7f080395;

  public static final int miuix_appcompat_text_select_handle_left_dark = 0x7f080396;

  public static final int miuix_appcompat_text_select_handle_left_light = 0x7f080397;

  /**
   * The _mtrl_alpha variant comes right after _light at the next ID, 0x7f080397 then 0x7f080398.
   * The middle and right handles repeat this, three apart each time. Still refer to each by its
   * own field.
   */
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
   * Values resume here at 0x7f0803ac, straight after 0x7f0803ab. The plain, contiguous run
   * continues until the jump to 0x7f0803c4.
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
   * The largest gap near the end: from 0x7f0803b8 to 0x7f0803c4, a step of 12.
   */
  public static final int mtrl_dialog_background = 0x7f0803c4;

  public static final int mtrl_dropdown_arrow = 0x7f0803c5;

  public static final int mtrl_ic_arrow_drop_down = 0x7f0803c6;

  public static final int mtrl_ic_arrow_drop_up = 0x7f0803c7;

  public static final int mtrl_ic_cancel = 0x7f0803c8;

  /**
   * The entry steps from 0x3c8 to 0x3cc and then, two fields on, from 0x3cf to 0x3dd (a step of
   * 14). Iterating the numeric range would hit many numbers with no name here.
   */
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
   * The entry goes from 0x3ea to 0x3ed. The last few fields still skip numbers, right up to the
   * end of the listing.
   */
  public static final int tooltip_frame_dark = 0x7f0803ed;

  public static final int tooltip_frame_light = 0x7f0803ee;

  public static final int word_photo_bg_dark = 0x7f0803ef;

  /**
   * The last and highest value, 0x7f0803f0, which is 2131231728 in decimal. Its entry index is
   * 0x3f0 = 1008, well inside the 16-bit entry field, whose limit is 0xffff = 65535. Adding names
   * does not overflow into the type byte at this size.
   */
  public static final int word_photo_bg_light = 0x7f0803f0;

  /**
   * Private and empty. It exists only so that no instance of this constant holder can be created.
   */
  private drawable() {
  }
}
}
