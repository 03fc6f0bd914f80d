package miuix.miuixbasewidget;

public final class R {
/**
 * Every field is a compile-time constant holding an Android drawable resource ID. Java copies such
 * constants into the classes that read them, so a changed value here reaches a caller only after
 * that caller is recompiled. Because they are constants, they can also serve as switch case
 * labels.
 */
public static final class drawable {

	/**
	 * The entry numbers do not start at zero. This first field's low half is 0x004a, which is
	 * entry 74.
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
	/**
	 * The numbers are not contiguous. abc_vector_test ends at 0x7f080098, but this field is
	 * 0x7f08009b. Adding 1 to an ID here can give a value that no field in this class holds.
	 */
	public static final int btn_checkbox_checked_mtrl = 0x7f08009b;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f08009c;
	public static final int btn_checkbox_unchecked_mtrl = 0x7f08009d;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08009e;
	public static final int btn_radio_off_mtrl = 0x7f08009f;
	public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800a0;
	public static final int btn_radio_on_mtrl = 0x7f0800a1;
	public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800a2;
	/**
	 * Most names come in _dark and _light pairs, and in this block the light ID is usually the
	 * dark ID plus 1. For example, back_dark is 0x7f0800e8 and back_light is 0x7f0800e9. Choose
	 * between the two by name, because the +1 pattern does not always hold.
	 */
	public static final int miuix_action_icon_add_secret_dark = 0x7f0800e6;
	public static final int miuix_action_icon_add_secret_light = 0x7f0800e7;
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
	 * This is where the +1 pairing breaks. favorite_dark is 0x7f0800fe, but favorite_light is
	 * 0x7f080101, three entries later, because the favorite_disable pair sits between them in name
	 * order. Code that computes light = dark + 1 would get favorite_disable_dark here.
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
	/**
	 * The unfavorite group breaks the pairing the same way. unfavorite_dark is 0x7f080140 and
	 * unfavorite_light is 0x7f080143.
	 */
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
	/**
	 * The numbering jumps here from entry 0x0149 to 0x01db, a gap of 0x92 (146) entries. The next
	 * field is therefore not the previous ID plus one.
	 */
	public static final int miuix_appcompat_alphabet_indexer_bg = 0x7f0801db;
	public static final int miuix_appcompat_alphabet_indexer_bg_dark = 0x7f0801dc;
	public static final int miuix_appcompat_alphabet_indexer_overlay_dark = 0x7f0801dd;
	public static final int miuix_appcompat_alphabet_indexer_overlay_light = 0x7f0801de;
	/**
	 * Each tab_view2 arrow name ends in dark or light, with an optional activated or normal state
	 * before it. Every state has both variants, on adjacent IDs from 0x7f0801df to 0x7f0801e4.
	 */
	public static final int miuix_appcompat_arrow_filter_sort_tab_view2_activated_dark = 0x7f0801df;
	public static final int miuix_appcompat_arrow_filter_sort_tab_view2_activated_light = 0x7f0801e0;
	public static final int miuix_appcompat_arrow_filter_sort_tab_view2_dark = 0x7f0801e1;
	public static final int miuix_appcompat_arrow_filter_sort_tab_view2_light = 0x7f0801e2;
	public static final int miuix_appcompat_arrow_filter_sort_tab_view2_normal_dark = 0x7f0801e3;
	public static final int miuix_appcompat_arrow_filter_sort_tab_view2_normal_light = 0x7f0801e4;
	public static final int miuix_appcompat_arrow_filter_sort_tab_view_dark = 0x7f0801e5;
	public static final int miuix_appcompat_arrow_filter_sort_tab_view_light = 0x7f0801e6;
	/**
	 * Another jump, from entry 0x01e6 to 0x02af, a gap of 0xc9 (201) entries.
	 */
	public static final int miuix_appcompat_fab_empty_holder = 0x7f0802af;
	public static final int miuix_appcompat_filter_sort_hover_bg = 0x7f0802b0;
	/**
	 * In the tab_view2 bg and fg groups, some names carry a _secondary suffix and others do not. A
	 * dark or light variant with _secondary is a separate ID from the one without it. For example,
	 * bg_selected_dark is 0x7f0802bb and bg_selected_dark_secondary is 0x7f0802bc.
	 */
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
	/**
	 * This hover name has only a light_secondary form. No dark form of it appears in this class,
	 * so any code that builds dark/light pairs by name must allow for a missing partner.
	 */
	public static final int miuix_appcompat_filter_sort_tab_view2_hover_normal_light_secondary = 0x7f0802da;
	public static final int miuix_appcompat_filter_sort_tab_view_bg_dark = 0x7f0802db;
	public static final int miuix_appcompat_filter_sort_tab_view_bg_light = 0x7f0802dc;
	/**
	 * This name ends in _normal rather than _dark or _light. It has a single ID, 0x7f0802dd, with
	 * no themed partner in this class.
	 */
	public static final int miuix_appcompat_filter_sort_tab_view_bg_normal = 0x7f0802dd;
	public static final int miuix_appcompat_filter_sort_view2_bg_dark = 0x7f0802de;
	public static final int miuix_appcompat_filter_sort_view2_bg_light = 0x7f0802df;
	public static final int miuix_appcompat_filter_sort_view2_bg_translucent = 0x7f0802e0;
	public static final int miuix_appcompat_filter_sort_view_bg_dark = 0x7f0802e1;
	public static final int miuix_appcompat_filter_sort_view_bg_light = 0x7f0802e2;
	/**
	 * The message-view icons (0x2f1 to 0x2f6) and backgrounds (0x33a to 0x33f) each cover error,
	 * guide and warning in dark and light. That makes six IDs per group, with the dark form first
	 * in each pair.
	 */
	public static final int miuix_appcompat_ic_message_view_close_error_dark = 0x7f0802f1;
	public static final int miuix_appcompat_ic_message_view_close_error_light = 0x7f0802f2;
	public static final int miuix_appcompat_ic_message_view_close_guide_dark = 0x7f0802f3;
	public static final int miuix_appcompat_ic_message_view_close_guide_light = 0x7f0802f4;
	public static final int miuix_appcompat_ic_message_view_close_warning_dark = 0x7f0802f5;
	public static final int miuix_appcompat_ic_message_view_close_warning_light = 0x7f0802f6;
	/**
	 * The gap from entry 0x02f6 to 0x033a is 0x44 (68) entries.
	 */
	public static final int miuix_appcompat_message_view_bg_error_dark = 0x7f08033a;
	public static final int miuix_appcompat_message_view_bg_error_light = 0x7f08033b;
	public static final int miuix_appcompat_message_view_bg_guide_dark = 0x7f08033c;
	public static final int miuix_appcompat_message_view_bg_guide_light = 0x7f08033d;
	public static final int miuix_appcompat_message_view_bg_warning_dark = 0x7f08033e;
	public static final int miuix_appcompat_message_view_bg_warning_light = 0x7f08033f;
	/**
	 * The omit pair is the only plain/_selected pair here. omit is 0x7f0803ac and omit_selected is
	 * 0x7f0803ad.
	 */
	public static final int miuix_ic_omit = 0x7f0803ac;
	public static final int miuix_ic_omit_selected = 0x7f0803ad;
	/**
	 * The notification names have no dark or light suffix. Each is one ID, running from 0x7f0803df
	 * to 0x7f0803ea, with no gaps inside the block.
	 */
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
	 * There is a one-entry gap here, from 0x03ea to 0x03ec. The value 0x7f0803eb belongs to no
	 * field in this class.
	 */
	public static final int test_level_drawable = 0x7f0803ec;
	public static final int tooltip_frame_dark = 0x7f0803ed;
	/**
	 * This last field is 0x7f0803ee, which is entry 0x03ee, or 3·256 + 14·16 + 14 = 1006. Every
	 * entry stays far below the 16-bit limit of 65535 per type.
	 */
	public static final int tooltip_frame_light = 0x7f0803ee;

	/**
	 * The private constructor means the class can never be instantiated. It exists only to hold
	 * the constants above and is read through static access such as
	 * R$drawable.tooltip_frame_light.
	 */
	private drawable() {
	}
}
}
