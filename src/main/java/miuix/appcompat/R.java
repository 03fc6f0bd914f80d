package miuix.appcompat;

public final class R {
/**
 * Holds animation resource ids as compile-time int constants. Callers hand these ids to
 * resource-loading calls and never use the numbers as data. Java inlines static final ints into
 * the classes that use them, so a changed value here only reaches code that is compiled again.
 * Classes built against the old value keep the old number.
 */
public static final class anim {

    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;
    public static final int accelerate_quart = 2130771980;
    public static final int accelerate_sextic = 2130771981;
    public static final int action_bar_fade_in = 2130771982;
    public static final int action_bar_fade_out = 2130771983;
    public static final int action_menu_in = 2130771984;
    public static final int action_menu_item_in = 2130771985;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130771986;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130771987;
    public static final int btn_checkbox_to_checked_icon_null_animation = 2130771988;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771989;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771990;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130771991;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130771992;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130771993;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130771994;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130771995;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130771996;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130771997;
    public static final int decelerate_12_degree = 2130771998;
    public static final int decelerate_cubic = 2130771999;
    public static final int decelerate_quart = 2130772000;
    public static final int decelerate_sextic = 2130772001;
    public static final int decelerate_square = 2130772002;
    /**
     * The sequence jumps here from 2130772002 to 2130772007. Ids are not contiguous, so never
     * derive one id by adding an offset to another.
     */
    public static final int dialog_anim_noanim = 2130772007;
    public static final int dialog_anim_pop_in_center = 2130772008;
    public static final int dialog_anim_pop_out_center = 2130772009;
    public static final int dialog_anim_slide_in_bottom = 2130772010;
    public static final int dialog_anim_slide_out_bottom = 2130772011;
    public static final int drop_down_popup_enter = 2130772012;
    public static final int drop_down_popup_exit = 2130772013;
    public static final int fragment_fast_out_extra_slow_in = 2130772014;
    public static final int immersion_menu_enter = 2130772015;
    public static final int immersion_menu_exit = 2130772016;
    /**
     * Another jump, from 2130772016 to 2130772027. Neighbouring names do not imply neighbouring
     * values.
     */
    public static final int miuix_appcompat_floating_window_anim_in_full_screen = 2130772027;
    public static final int miuix_appcompat_floating_window_anim_out_full_screen = 2130772028;
    public static final int miuix_appcompat_floating_window_enter_anim = 2130772029;
    public static final int miuix_appcompat_floating_window_enter_anim_auto_dpi = 2130772030;
    public static final int miuix_appcompat_floating_window_enter_anim_auto_dpi_land = 2130772031;
    public static final int miuix_appcompat_floating_window_enter_anim_land = 2130772032;
    public static final int miuix_appcompat_floating_window_enter_anim_normal_rom_enter = 2130772033;
    public static final int miuix_appcompat_floating_window_enter_anim_normal_rom_enter_alpha = 2130772034;
    public static final int miuix_appcompat_floating_window_enter_anim_normal_rom_exit = 2130772035;
    public static final int miuix_appcompat_floating_window_enter_anim_normal_rom_exit_alpha = 2130772036;
    public static final int miuix_appcompat_floating_window_exit_anim = 2130772037;
    public static final int miuix_appcompat_floating_window_exit_anim_auto_dpi = 2130772038;
    public static final int miuix_appcompat_floating_window_exit_anim_auto_dpi_land = 2130772039;
    public static final int miuix_appcompat_floating_window_exit_anim_land = 2130772040;
    public static final int miuix_appcompat_floating_window_exit_anim_normal_rom_enter = 2130772041;
    public static final int miuix_appcompat_floating_window_exit_anim_normal_rom_exit = 2130772042;
    public static final int miuix_appcompat_fragment_transition_activity_close_enter = 2130772043;
    public static final int miuix_appcompat_fragment_transition_activity_close_exit = 2130772044;
    public static final int miuix_appcompat_fragment_transition_activity_open_enter = 2130772045;
    public static final int miuix_appcompat_fragment_transition_activity_open_exit = 2130772046;
    /**
     * This value follows 2130772046 with a gap of four, so it is not the previous id plus one.
     */
    public static final int spring_phy_default = 2130772050;

    /**
     * The private constructor means the class only groups constants and is never instantiated.
     */
    private anim() {
    }
}

/**
 * Array resource ids start at 2130903040, a block apart from the anim and bool ids. An id of one
 * type does not name a resource of another.
 */
public static final class array {

    public static final int alphabet_sub_table_with_starred = 2130903040;
    public static final int alphabet_table = 2130903041;
    public static final int alphabet_table_with_starred = 2130903042;
    public static final int am_pms = 2130903043;
    public static final int chinese_days = 2130903044;
    public static final int chinese_digits = 2130903045;
    public static final int chinese_leap_months = 2130903046;
    public static final int chinese_months = 2130903047;
    public static final int chinese_symbol_animals = 2130903048;
    /**
     * The sequence skips 2130903049 here, so values are not consecutive.
     */
    public static final int detailed_am_pms = 2130903050;
    public static final int earthly_branches = 2130903051;
    public static final int eras = 2130903052;
    public static final int heavenly_stems = 2130903053;
    public static final int months = 2130903054;
    public static final int months_short = 2130903055;
    public static final int months_shortest = 2130903056;
    public static final int multi_floating_package_allow_list = 2130903057;
    public static final int solar_terms = 2130903060;
    public static final int week_days = 2130903061;
    public static final int week_days_short = 2130903062;
    public static final int week_days_shortest = 2130903063;

    /**
     * The private constructor keeps this class a constants holder.
     */
    private array() {
    }
}

/**
 * Boolean resource ids. Each id only names a value, and the flag itself must be read through the
 * resources.
 */
public static final class bool {

    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_action_bar_expanded_action_views_exclusive = 2131034113;
    public static final int abc_config_actionMenuItemAllCaps = 2131034114;
    public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131034115;
    public static final int abc_split_action_bar_is_narrow = 2131034116;
    public static final int action_bar_embed_tabs = 2131034117;
    public static final int action_bar_tight_title = 2131034118;
    public static final int check_widget_anim_enable = 2131034119;
    /**
     * The sequence skips 2131034120, so ids cannot be computed by offset.
     */
    public static final int miuix_appcompat_floating_window_is_translucent = 2131034121;
    public static final int miuix_appcompat_window_floating = 2131034122;
    public static final int spinner_popup_item_bg_enable_variablePadding = 2131034124;
    public static final int treat_as_land = 2131034125;

    /**
     * The private constructor keeps this class a constants holder.
     */
    private bool() {
    }
}

/**
 * Table of drawable resource IDs, one compile-time int constant per drawable name, read as
 * R$drawable.name. Every field is static final with a literal value, so javac copies the number
 * into each class that reads it instead of loading this field at run time. Editing a value here
 * without recompiling those classes leaves them holding the old number. Because the values are
 * constant expressions, they are also legal as case labels in a switch.
 */
public static final class drawable {
    /**
     * Values follow the platform's resource ID layout: the top byte is the package, the next byte
     * is the resource type, and the low 16 bits are the entry index. For example, 2131230794 is
     * 0x7F08004A: package 0x7F, type 0x08, entry 0x004A = 74. All values here fall between
     * 0x7F080000 and 0x7F08FFFF, so they are positive ints. None of them is 0, which leaves 0 free
     * to mean "no drawable" wherever an ID is optional.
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
     * The IDs are not contiguous. This entry is 2131230875, three above the previous 2131230872,
     * so two values are skipped. Code must not reach one drawable by adding an offset to another's
     * ID, and must not size an array by subtracting the first ID from the last. Within the block
     * just above, the IDs are contiguous: 79 names on 2131230794 through 2131230872.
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
     * This entry jumps 32 above the previous one (2131230914 - 2131230882 = 32), skipping 31
     * values. A loop that walks IDs one by one from this table's first entry would hit numbers
     * that match no field here.
     */
    public static final int ic_contact_photo_bg = 2131230914;
    public static final int ic_contact_photo_fg = 2131230915;
    public static final int ic_contact_photo_mask = 2131230916;
    /**
     * This block runs without gaps from 2131230950 to 2131231672: 723 names on 723 consecutive
     * values. It starts 34 above the previous entry (2131230950 - 2131230916), skipping 33 values.
     * Adding, removing or renaming any name in this block moves the ID of every later name. So
     * these ints must not be stored anywhere that outlives one build, such as saved state,
     * preferences or a database. The stable thing to keep is the name.
     */
    public static final int miuix_action_icon_add_secret_dark = 2131230950;
    public static final int miuix_action_icon_add_secret_light = 2131230951;
    /**
     * Each _dark/_light pair is two separate ints with no link between them here. Code that
     * chooses between them has to name both fields. Switching one by arithmetic, such as adding 1,
     * holds only while the two names sort next to each other.
     */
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
    /**
     * In this group the _dark and _light names are not interleaved pairwise: favorite_dark,
     * favorite_disable_dark, favorite_disable_light, favorite_light. The values follow plain name
     * order, not pairing. For example, favorite_light is 2131230977, three above favorite_dark at
     * 2131230974.
     */
    public static final int miuix_action_icon_favorite_dark = 2131230974;
    public static final int miuix_action_icon_favorite_disable_dark = 2131230975;
    public static final int miuix_action_icon_favorite_disable_light = 2131230976;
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
     * IDs increase in the same order as the field names sort, across the whole table. A name added
     * anywhere but the end shifts the values of every field below it.
     */
    public static final int miuix_appcompat_action_bar_back_dark = 2131231050;
    public static final int miuix_appcompat_action_bar_back_light = 2131231051;
    public static final int miuix_appcompat_action_bar_bg_dark = 2131231052;
    public static final int miuix_appcompat_action_bar_bg_light = 2131231053;
    public static final int miuix_appcompat_action_bar_bg_navigation_dark = 2131231054;
    public static final int miuix_appcompat_action_bar_bg_navigation_light = 2131231055;
    public static final int miuix_appcompat_action_bar_embeded_tabs_bg_dark = 2131231056;
    public static final int miuix_appcompat_action_bar_embeded_tabs_bg_light = 2131231057;
    public static final int miuix_appcompat_action_bar_navigator_switch = 2131231058;
    public static final int miuix_appcompat_action_bar_navigator_switch_dark = 2131231059;
    public static final int miuix_appcompat_action_bar_navigator_switch_light = 2131231060;
    public static final int miuix_appcompat_action_bar_split_bg_dark = 2131231061;
    public static final int miuix_appcompat_action_bar_split_bg_expanded_dark = 2131231062;
    public static final int miuix_appcompat_action_bar_split_bg_expanded_light = 2131231063;
    public static final int miuix_appcompat_action_bar_split_bg_light = 2131231064;
    public static final int miuix_appcompat_action_bar_split_bg_navigation_dark = 2131231065;
    public static final int miuix_appcompat_action_bar_split_bg_navigation_light = 2131231066;
    public static final int miuix_appcompat_action_bar_stack_bg_dark = 2131231067;
    public static final int miuix_appcompat_action_bar_stack_bg_light = 2131231068;
    public static final int miuix_appcompat_action_bar_subtitle_bg_land = 2131231069;
    public static final int miuix_appcompat_action_bar_tab_bg = 2131231070;
    public static final int miuix_appcompat_action_bar_title_stack_bg_dark = 2131231071;
    public static final int miuix_appcompat_action_bar_title_stack_bg_light = 2131231072;
    /**
     * The action_button_* entries use "blacklist" while the action_icon_* entries above use
     * "blocklist". These are different names with different IDs, and a lookup by one spelling
     * never returns the other.
     */
    public static final int miuix_appcompat_action_button_add_secret_dark = 2131231073;
    public static final int miuix_appcompat_action_button_add_secret_light = 2131231074;
    /**
     * Base names without a _dark or _light suffix, like this one, are their own entries with their
     * own IDs. They are not aliases for either themed variant.
     */
    public static final int miuix_appcompat_action_button_bg = 2131231075;
    public static final int miuix_appcompat_action_button_blacklist_dark = 2131231076;
    public static final int miuix_appcompat_action_button_blacklist_light = 2131231077;
    public static final int miuix_appcompat_action_button_copy_dark = 2131231078;
    public static final int miuix_appcompat_action_button_copy_light = 2131231079;
    public static final int miuix_appcompat_action_button_cut_dark = 2131231080;
    public static final int miuix_appcompat_action_button_cut_light = 2131231081;
    public static final int miuix_appcompat_action_button_discard_dark = 2131231082;
    public static final int miuix_appcompat_action_button_discard_light = 2131231083;
    public static final int miuix_appcompat_action_button_edit_dark = 2131231084;
    public static final int miuix_appcompat_action_button_edit_light = 2131231085;
    public static final int miuix_appcompat_action_button_edit_message_dark = 2131231086;
    public static final int miuix_appcompat_action_button_edit_message_light = 2131231087;
    public static final int miuix_appcompat_action_button_favorite_dark = 2131231088;
    public static final int miuix_appcompat_action_button_favorite_light = 2131231089;
    public static final int miuix_appcompat_action_button_main_bg = 2131231090;
    public static final int miuix_appcompat_action_button_main_delete = 2131231091;
    public static final int miuix_appcompat_action_button_main_edit = 2131231092;
    public static final int miuix_appcompat_action_button_main_new = 2131231093;
    public static final int miuix_appcompat_action_button_main_new_light = 2131231094;
    public static final int miuix_appcompat_action_button_main_new_normal_light = 2131231095;
    public static final int miuix_appcompat_action_button_main_new_pressed_light = 2131231096;
    public static final int miuix_appcompat_action_button_move_dark = 2131231097;
    public static final int miuix_appcompat_action_button_move_light = 2131231098;
    public static final int miuix_appcompat_action_button_new_dark = 2131231099;
    public static final int miuix_appcompat_action_button_new_light = 2131231100;
    public static final int miuix_appcompat_action_button_paste_dark = 2131231101;
    public static final int miuix_appcompat_action_button_paste_light = 2131231102;
    public static final int miuix_appcompat_action_button_pause_dark = 2131231103;
    public static final int miuix_appcompat_action_button_pause_light = 2131231104;
    public static final int miuix_appcompat_action_button_refresh_dark = 2131231105;
    public static final int miuix_appcompat_action_button_refresh_light = 2131231106;
    public static final int miuix_appcompat_action_button_remove_blacklist_dark = 2131231107;
    public static final int miuix_appcompat_action_button_remove_blacklist_light = 2131231108;
    public static final int miuix_appcompat_action_button_remove_secret_dark = 2131231109;
    public static final int miuix_appcompat_action_button_remove_secret_light = 2131231110;
    public static final int miuix_appcompat_action_button_rename_dark = 2131231111;
    public static final int miuix_appcompat_action_button_rename_light = 2131231112;
    public static final int miuix_appcompat_action_button_save_dark = 2131231113;
    public static final int miuix_appcompat_action_button_save_light = 2131231114;
    public static final int miuix_appcompat_action_button_search_dark = 2131231115;
    public static final int miuix_appcompat_action_button_search_light = 2131231116;
    public static final int miuix_appcompat_action_button_send_dark = 2131231117;
    public static final int miuix_appcompat_action_button_send_light = 2131231118;
    public static final int miuix_appcompat_action_button_setting_dark = 2131231119;
    public static final int miuix_appcompat_action_button_setting_light = 2131231120;
    public static final int miuix_appcompat_action_button_share_dark = 2131231121;
    public static final int miuix_appcompat_action_button_share_light = 2131231122;
    public static final int miuix_appcompat_action_button_stick_dark = 2131231123;
    public static final int miuix_appcompat_action_button_stick_light = 2131231124;
    public static final int miuix_appcompat_action_button_unfavorite_dark = 2131231125;
    public static final int miuix_appcompat_action_button_unfavorite_light = 2131231126;
    public static final int miuix_appcompat_action_button_unstick_dark = 2131231127;
    public static final int miuix_appcompat_action_button_unstick_light = 2131231128;
    public static final int miuix_appcompat_action_button_update_dark = 2131231129;
    public static final int miuix_appcompat_action_button_update_light = 2131231130;
    public static final int miuix_appcompat_action_icon_info_dark = 2131231131;
    public static final int miuix_appcompat_action_icon_info_light = 2131231132;
    public static final int miuix_appcompat_action_icon_personal_dark = 2131231133;
    public static final int miuix_appcompat_action_icon_personal_light = 2131231134;
    public static final int miuix_appcompat_action_icon_search_dark = 2131231135;
    public static final int miuix_appcompat_action_icon_search_light = 2131231136;
    public static final int miuix_appcompat_action_mode_bg_dark = 2131231137;
    public static final int miuix_appcompat_action_mode_bg_light = 2131231138;
    public static final int miuix_appcompat_action_mode_bg_navigation_dark = 2131231139;
    public static final int miuix_appcompat_action_mode_bg_navigation_light = 2131231140;
    public static final int miuix_appcompat_action_mode_button_bg_dark = 2131231141;
    public static final int miuix_appcompat_action_mode_button_bg_light = 2131231142;
    public static final int miuix_appcompat_action_mode_button_bg_single_disable_dark = 2131231143;
    public static final int miuix_appcompat_action_mode_button_bg_single_disable_light = 2131231144;
    public static final int miuix_appcompat_action_mode_button_bg_single_normal_dark = 2131231145;
    public static final int miuix_appcompat_action_mode_button_bg_single_normal_light = 2131231146;
    public static final int miuix_appcompat_action_mode_button_bg_single_pressed_dark = 2131231147;
    public static final int miuix_appcompat_action_mode_button_bg_single_pressed_light = 2131231148;
    public static final int miuix_appcompat_action_mode_button_bg_single_selected_dark = 2131231149;
    public static final int miuix_appcompat_action_mode_button_bg_single_selected_light = 2131231150;
    public static final int miuix_appcompat_action_mode_button_bg_single_selected_pressed_dark = 2131231151;
    public static final int miuix_appcompat_action_mode_button_bg_single_selected_pressed_light = 2131231152;
    public static final int miuix_appcompat_action_mode_button_more_dark = 2131231153;
    public static final int miuix_appcompat_action_mode_button_more_light = 2131231154;
    public static final int miuix_appcompat_action_mode_immersion_close_dark = 2131231155;
    public static final int miuix_appcompat_action_mode_immersion_close_light = 2131231156;
    public static final int miuix_appcompat_action_mode_immersion_done_dark = 2131231157;
    public static final int miuix_appcompat_action_mode_immersion_done_light = 2131231158;
    public static final int miuix_appcompat_action_mode_immersion_more_dark = 2131231159;
    public static final int miuix_appcompat_action_mode_immersion_more_light = 2131231160;
    public static final int miuix_appcompat_action_mode_split_bg_navigation_dark = 2131231161;
    public static final int miuix_appcompat_action_mode_split_bg_navigation_light = 2131231162;
    public static final int miuix_appcompat_action_mode_title_button_bg_dark = 2131231163;
    public static final int miuix_appcompat_action_mode_title_button_bg_disable_dark = 2131231164;
    public static final int miuix_appcompat_action_mode_title_button_bg_disable_light = 2131231165;
    public static final int miuix_appcompat_action_mode_title_button_bg_light = 2131231166;
    public static final int miuix_appcompat_action_mode_title_button_bg_normal_dark = 2131231167;
    public static final int miuix_appcompat_action_mode_title_button_bg_normal_light = 2131231168;
    public static final int miuix_appcompat_action_mode_title_button_bg_pressed_dark = 2131231169;
    public static final int miuix_appcompat_action_mode_title_button_bg_pressed_light = 2131231170;
    /**
     * Here a base name and its _dark and _light variants take three consecutive values, 2131231171
     * to 2131231173. That adjacency comes only from name order, and a new name that sorts between
     * them would split them.
     */
    public static final int miuix_appcompat_action_mode_title_button_cancel = 2131231171;
    public static final int miuix_appcompat_action_mode_title_button_cancel_dark = 2131231172;
    public static final int miuix_appcompat_action_mode_title_button_cancel_light = 2131231173;
    public static final int miuix_appcompat_action_mode_title_button_confirm = 2131231174;
    public static final int miuix_appcompat_action_mode_title_button_confirm_dark = 2131231175;
    public static final int miuix_appcompat_action_mode_title_button_confirm_light = 2131231176;
    public static final int miuix_appcompat_action_mode_title_button_delete = 2131231177;
    public static final int miuix_appcompat_action_mode_title_button_delete_dark = 2131231178;
    public static final int miuix_appcompat_action_mode_title_button_delete_light = 2131231179;
    public static final int miuix_appcompat_action_mode_title_button_deselect_all = 2131231180;
    public static final int miuix_appcompat_action_mode_title_button_deselect_all_dark = 2131231181;
    public static final int miuix_appcompat_action_mode_title_button_deselect_all_light = 2131231182;
    public static final int miuix_appcompat_action_mode_title_button_select_all = 2131231183;
    public static final int miuix_appcompat_action_mode_title_button_select_all_dark = 2131231184;
    public static final int miuix_appcompat_action_mode_title_button_select_all_light = 2131231185;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_dark = 2131231186;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_disable_dark = 2131231187;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_disable_light = 2131231188;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_light = 2131231189;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_normal_dark = 2131231190;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_normal_light = 2131231191;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_pressed_dark = 2131231192;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_pressed_light = 2131231193;
    public static final int miuix_appcompat_action_tab_badge = 2131231194;
    public static final int miuix_appcompat_alphabet_indexer_bg = 2131231195;
    public static final int miuix_appcompat_alphabet_indexer_bg_dark = 2131231196;
    public static final int miuix_appcompat_alphabet_indexer_overlay_dark = 2131231197;
    public static final int miuix_appcompat_alphabet_indexer_overlay_light = 2131231198;
    public static final int miuix_appcompat_arrow_filter_sort_tab_view2_activated_dark = 2131231199;
    public static final int miuix_appcompat_arrow_filter_sort_tab_view2_activated_light = 2131231200;
    public static final int miuix_appcompat_arrow_filter_sort_tab_view2_dark = 2131231201;
    public static final int miuix_appcompat_arrow_filter_sort_tab_view2_light = 2131231202;
    public static final int miuix_appcompat_arrow_filter_sort_tab_view2_normal_dark = 2131231203;
    public static final int miuix_appcompat_arrow_filter_sort_tab_view2_normal_light = 2131231204;
    public static final int miuix_appcompat_arrow_filter_sort_tab_view_dark = 2131231205;
    public static final int miuix_appcompat_arrow_filter_sort_tab_view_light = 2131231206;
    public static final int miuix_appcompat_arrow_popup_bg_dark = 2131231207;
    public static final int miuix_appcompat_arrow_popup_bg_light = 2131231208;
    public static final int miuix_appcompat_arrow_popup_bottom_left_dark = 2131231209;
    public static final int miuix_appcompat_arrow_popup_bottom_left_light = 2131231210;
    public static final int miuix_appcompat_arrow_popup_bottom_middle_dark = 2131231211;
    public static final int miuix_appcompat_arrow_popup_bottom_middle_light = 2131231212;
    public static final int miuix_appcompat_arrow_popup_bottom_right_dark = 2131231213;
    public static final int miuix_appcompat_arrow_popup_bottom_right_light = 2131231214;
    public static final int miuix_appcompat_arrow_popup_left_dark = 2131231215;
    public static final int miuix_appcompat_arrow_popup_left_light = 2131231216;
    public static final int miuix_appcompat_arrow_popup_right_dark = 2131231217;
    public static final int miuix_appcompat_arrow_popup_right_light = 2131231218;
    public static final int miuix_appcompat_arrow_popup_top_left_dark = 2131231219;
    public static final int miuix_appcompat_arrow_popup_top_left_light = 2131231220;
    public static final int miuix_appcompat_arrow_popup_top_middle_dark = 2131231221;
    public static final int miuix_appcompat_arrow_popup_top_middle_light = 2131231222;
    public static final int miuix_appcompat_arrow_popup_top_right_dark = 2131231223;
    public static final int miuix_appcompat_arrow_popup_top_right_light = 2131231224;
    /**
     * The prefix miuix_appcompat_ is part of the field name and of the lookup key. Dropping or
     * changing it gives a different name, not a shorter form of the same one.
     */
    public static final int miuix_appcompat_arrow_up_down = 2131231225;
    public static final int miuix_appcompat_arrow_up_down_integrated = 2131231226;
    public static final int miuix_appcompat_auto_complete_text_input_background = 2131231227;
    public static final int miuix_appcompat_auto_complete_text_popup_background = 2131231228;
    public static final int miuix_appcompat_badge_drawable = 2131231229;
    public static final int miuix_appcompat_btn_bg_dialog_foreground = 2131231230;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_dark = 2131231231;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_dark_p1 = 2131231232;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_dark_p2 = 2131231233;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_dark_p3 = 2131231234;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_light = 2131231235;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_light_p1 = 2131231236;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_light_p2 = 2131231237;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_light_p3 = 2131231238;
    public static final int miuix_appcompat_btn_bg_rect_dark = 2131231239;
    public static final int miuix_appcompat_btn_bg_rect_light = 2131231240;
    public static final int miuix_appcompat_btn_bg_rect_normal_dark = 2131231241;
    public static final int miuix_appcompat_btn_bg_rect_normal_light = 2131231242;
    public static final int miuix_appcompat_btn_bg_rect_pressed_dark = 2131231243;
    public static final int miuix_appcompat_btn_bg_rect_pressed_light = 2131231244;
    public static final int miuix_appcompat_btn_bg_warn_dark = 2131231245;
    public static final int miuix_appcompat_btn_bg_warn_light = 2131231246;
    public static final int miuix_appcompat_btn_bg_warn_single_disable_dark = 2131231247;
    public static final int miuix_appcompat_btn_bg_warn_single_disable_light = 2131231248;
    public static final int miuix_appcompat_btn_bg_warn_single_normal_dark = 2131231249;
    public static final int miuix_appcompat_btn_bg_warn_single_normal_light = 2131231250;
    public static final int miuix_appcompat_btn_bg_warn_single_pressed_dark = 2131231251;
    public static final int miuix_appcompat_btn_bg_warn_single_pressed_light = 2131231252;
    public static final int miuix_appcompat_btn_checkbox_dark = 2131231253;
    public static final int miuix_appcompat_btn_checkbox_dialog_dark = 2131231254;
    public static final int miuix_appcompat_btn_checkbox_dialog_light = 2131231255;
    public static final int miuix_appcompat_btn_checkbox_dialog_off_disabled_dark = 2131231256;
    public static final int miuix_appcompat_btn_checkbox_dialog_off_disabled_light = 2131231257;
    public static final int miuix_appcompat_btn_checkbox_dialog_off_normal_dark = 2131231258;
    public static final int miuix_appcompat_btn_checkbox_dialog_off_normal_light = 2131231259;
    public static final int miuix_appcompat_btn_checkbox_dialog_on_disabled_dark = 2131231260;
    public static final int miuix_appcompat_btn_checkbox_dialog_on_disabled_light = 2131231261;
    public static final int miuix_appcompat_btn_checkbox_dialog_on_normal_dark = 2131231262;
    public static final int miuix_appcompat_btn_checkbox_dialog_on_normal_light = 2131231263;
    public static final int miuix_appcompat_btn_checkbox_expand_dark = 2131231264;
    public static final int miuix_appcompat_btn_checkbox_expand_light = 2131231265;
    public static final int miuix_appcompat_btn_checkbox_light = 2131231266;
    public static final int miuix_appcompat_btn_checkbox_off_disabled_dark = 2131231267;
    public static final int miuix_appcompat_btn_checkbox_off_disabled_light = 2131231268;
    public static final int miuix_appcompat_btn_checkbox_off_normal_dark = 2131231269;
    public static final int miuix_appcompat_btn_checkbox_off_normal_light = 2131231270;
    public static final int miuix_appcompat_btn_checkbox_off_to_on_dark = 2131231271;
    public static final int miuix_appcompat_btn_checkbox_off_to_on_light = 2131231272;
    public static final int miuix_appcompat_btn_checkbox_on_disabled_dark = 2131231273;
    public static final int miuix_appcompat_btn_checkbox_on_disabled_light = 2131231274;
    public static final int miuix_appcompat_btn_checkbox_on_normal_dark = 2131231275;
    public static final int miuix_appcompat_btn_checkbox_on_normal_light = 2131231276;
    public static final int miuix_appcompat_btn_checkbox_on_to_off_dark = 2131231277;
    public static final int miuix_appcompat_btn_checkbox_on_to_off_light = 2131231278;
    public static final int miuix_appcompat_btn_inline_add_dark = 2131231279;
    public static final int miuix_appcompat_btn_inline_add_light = 2131231280;
    public static final int miuix_appcompat_btn_inline_add_normal_dark = 2131231281;
    public static final int miuix_appcompat_btn_inline_add_normal_light = 2131231282;
    public static final int miuix_appcompat_btn_inline_add_pressed_dark = 2131231283;
    public static final int miuix_appcompat_btn_inline_add_pressed_light = 2131231284;
    public static final int miuix_appcompat_btn_inline_delete_dark = 2131231285;
    public static final int miuix_appcompat_btn_inline_delete_light = 2131231286;
    public static final int miuix_appcompat_btn_inline_delete_normal_dark = 2131231287;
    public static final int miuix_appcompat_btn_inline_delete_normal_light = 2131231288;
    public static final int miuix_appcompat_btn_inline_delete_pressed_dark = 2131231289;
    public static final int miuix_appcompat_btn_inline_delete_pressed_light = 2131231290;
    public static final int miuix_appcompat_btn_inline_detail_dark = 2131231291;
    public static final int miuix_appcompat_btn_inline_detail_disable_dark = 2131231292;
    public static final int miuix_appcompat_btn_inline_detail_disable_light = 2131231293;
    public static final int miuix_appcompat_btn_inline_detail_light = 2131231294;
    public static final int miuix_appcompat_btn_inline_detail_normal_dark = 2131231295;
    public static final int miuix_appcompat_btn_inline_detail_normal_light = 2131231296;
    public static final int miuix_appcompat_btn_inline_detail_pressed_dark = 2131231297;
    public static final int miuix_appcompat_btn_inline_detail_pressed_light = 2131231298;
    public static final int miuix_appcompat_btn_inline_expand_dark = 2131231299;
    public static final int miuix_appcompat_btn_inline_expand_disable_dark = 2131231300;
    public static final int miuix_appcompat_btn_inline_expand_disable_light = 2131231301;
    public static final int miuix_appcompat_btn_inline_expand_light = 2131231302;
    public static final int miuix_appcompat_btn_inline_expand_normal_dark = 2131231303;
    public static final int miuix_appcompat_btn_inline_expand_normal_light = 2131231304;
    public static final int miuix_appcompat_btn_inline_expand_pressed_dark = 2131231305;
    public static final int miuix_appcompat_btn_inline_expand_pressed_light = 2131231306;
    public static final int miuix_appcompat_btn_inline_shrink_dark = 2131231307;
    public static final int miuix_appcompat_btn_inline_shrink_disable_dark = 2131231308;
    public static final int miuix_appcompat_btn_inline_shrink_disable_light = 2131231309;
    public static final int miuix_appcompat_btn_inline_shrink_light = 2131231310;
    public static final int miuix_appcompat_btn_inline_shrink_normal_dark = 2131231311;
    public static final int miuix_appcompat_btn_inline_shrink_normal_light = 2131231312;
    public static final int miuix_appcompat_btn_inline_shrink_pressed_dark = 2131231313;
    public static final int miuix_appcompat_btn_inline_shrink_pressed_light = 2131231314;
    public static final int miuix_appcompat_btn_radio_arrow = 2131231315;
    public static final int miuix_appcompat_btn_radio_arrow_off = 2131231316;
    public static final int miuix_appcompat_btn_radio_dark = 2131231317;
    public static final int miuix_appcompat_btn_radio_light = 2131231318;
    public static final int miuix_appcompat_btn_radio_off_disabled_dark = 2131231319;
    public static final int miuix_appcompat_btn_radio_off_disabled_light = 2131231320;
    public static final int miuix_appcompat_btn_radio_off_normal_dark = 2131231321;
    public static final int miuix_appcompat_btn_radio_off_normal_light = 2131231322;
    public static final int miuix_appcompat_btn_radio_off_to_on_dark = 2131231323;
    public static final int miuix_appcompat_btn_radio_off_to_on_light = 2131231324;
    public static final int miuix_appcompat_btn_radio_on_dark = 2131231325;
    public static final int miuix_appcompat_btn_radio_on_disabled_dark = 2131231326;
    public static final int miuix_appcompat_btn_radio_on_disabled_light = 2131231327;
    public static final int miuix_appcompat_btn_radio_on_light = 2131231328;
    public static final int miuix_appcompat_btn_radio_on_normal_dark = 2131231329;
    public static final int miuix_appcompat_btn_radio_on_normal_light = 2131231330;
    public static final int miuix_appcompat_btn_radio_on_to_off_dark = 2131231331;
    public static final int miuix_appcompat_btn_radio_on_to_off_light = 2131231332;
    public static final int miuix_appcompat_coloured_btn_fg_dark = 2131231333;
    public static final int miuix_appcompat_coloured_btn_fg_light = 2131231334;
    public static final int miuix_appcompat_context_menu_separate_item_bg_dark = 2131231335;
    public static final int miuix_appcompat_context_menu_separate_item_bg_light = 2131231336;
    public static final int miuix_appcompat_default_btn_fg_dark = 2131231337;
    public static final int miuix_appcompat_default_btn_fg_light = 2131231338;
    public static final int miuix_appcompat_default_btn_radio_arrow_on = 2131231339;
    public static final int miuix_appcompat_default_ic_invisible_dark = 2131231340;
    public static final int miuix_appcompat_default_ic_invisible_light = 2131231341;
    public static final int miuix_appcompat_default_ic_visible_dark = 2131231342;
    public static final int miuix_appcompat_default_ic_visible_light = 2131231343;
    public static final int miuix_appcompat_dialog_bg_dark = 2131231344;
    public static final int miuix_appcompat_dialog_bg_dark_common = 2131231345;
    public static final int miuix_appcompat_dialog_bg_dark_smooth = 2131231346;
    public static final int miuix_appcompat_dialog_bg_light = 2131231347;
    public static final int miuix_appcompat_dialog_bg_light_common = 2131231348;
    public static final int miuix_appcompat_dialog_bg_light_smooth = 2131231349;
    public static final int miuix_appcompat_dialog_default_btn_bg_dark = 2131231350;
    public static final int miuix_appcompat_dialog_default_btn_bg_dark_common = 2131231351;
    public static final int miuix_appcompat_dialog_default_btn_bg_dark_smooth = 2131231352;
    public static final int miuix_appcompat_dialog_default_btn_bg_light = 2131231353;
    public static final int miuix_appcompat_dialog_default_btn_bg_light_common = 2131231354;
    public static final int miuix_appcompat_dialog_default_btn_bg_light_smooth = 2131231355;
    public static final int miuix_appcompat_dialog_default_btn_bg_primary_dark = 2131231356;
    public static final int miuix_appcompat_dialog_default_btn_bg_primary_dark_common = 2131231357;
    public static final int miuix_appcompat_dialog_default_btn_bg_primary_dark_smooth = 2131231358;
    public static final int miuix_appcompat_dialog_default_btn_bg_primary_light = 2131231359;
    public static final int miuix_appcompat_dialog_default_btn_bg_primary_light_common = 2131231360;
    public static final int miuix_appcompat_dialog_default_btn_bg_primary_light_smooth = 2131231361;
    public static final int miuix_appcompat_dialog_round_bg_dark = 2131231362;
    public static final int miuix_appcompat_dialog_round_bg_dark_common = 2131231363;
    public static final int miuix_appcompat_dialog_round_bg_light = 2131231364;
    public static final int miuix_appcompat_dialog_round_bg_light_common = 2131231365;
    public static final int miuix_appcompat_dialog_spinner_bg_dark = 2131231366;
    public static final int miuix_appcompat_dialog_spinner_bg_light = 2131231367;
    public static final int miuix_appcompat_dialog_title_bg_dark = 2131231368;
    public static final int miuix_appcompat_dialog_title_bg_light = 2131231369;
    public static final int miuix_appcompat_divider_line_dark = 2131231370;
    public static final int miuix_appcompat_divider_line_light = 2131231371;
    public static final int miuix_appcompat_dropdown_indicator_down = 2131231372;
    public static final int miuix_appcompat_dropdown_indicator_down_n = 2131231373;
    public static final int miuix_appcompat_dropdown_indicator_down_p = 2131231374;
    public static final int miuix_appcompat_dropdown_listview_bg_dark = 2131231375;
    public static final int miuix_appcompat_dropdown_listview_bg_light = 2131231376;
    public static final int miuix_appcompat_edit_text_bg_dark = 2131231377;
    public static final int miuix_appcompat_edit_text_bg_dialog_dark = 2131231378;
    public static final int miuix_appcompat_edit_text_bg_dialog_light = 2131231379;
    public static final int miuix_appcompat_edit_text_bg_light = 2131231380;
    public static final int miuix_appcompat_edit_text_clear_btn_dark = 2131231381;
    public static final int miuix_appcompat_edit_text_clear_btn_light = 2131231382;
    public static final int miuix_appcompat_edit_text_clear_btn_on_dark = 2131231383;
    public static final int miuix_appcompat_edit_text_clear_btn_on_light = 2131231384;
    public static final int miuix_appcompat_edit_text_search_bg_dark = 2131231385;
    public static final int miuix_appcompat_edit_text_search_bg_light = 2131231386;
    public static final int miuix_appcompat_edit_text_search_clear_btn_dark = 2131231387;
    public static final int miuix_appcompat_edit_text_search_clear_btn_light = 2131231388;
    public static final int miuix_appcompat_edit_text_search_clear_btn_on_dark = 2131231389;
    public static final int miuix_appcompat_edit_text_search_clear_btn_on_light = 2131231390;
    public static final int miuix_appcompat_edit_text_search_dark = 2131231391;
    public static final int miuix_appcompat_edit_text_search_light = 2131231392;
    public static final int miuix_appcompat_edit_text_search_normal_dark = 2131231393;
    public static final int miuix_appcompat_edit_text_search_normal_light = 2131231394;
    public static final int miuix_appcompat_expander_close_dark = 2131231395;
    public static final int miuix_appcompat_expander_close_light = 2131231396;
    public static final int miuix_appcompat_expander_close_normal_dark = 2131231397;
    public static final int miuix_appcompat_expander_close_normal_light = 2131231398;
    public static final int miuix_appcompat_expander_close_pressed_dark = 2131231399;
    public static final int miuix_appcompat_expander_close_pressed_light = 2131231400;
    public static final int miuix_appcompat_expander_open_dark = 2131231401;
    public static final int miuix_appcompat_expander_open_light = 2131231402;
    public static final int miuix_appcompat_expander_open_normal_dark = 2131231403;
    public static final int miuix_appcompat_expander_open_normal_light = 2131231404;
    public static final int miuix_appcompat_expander_open_pressed_dark = 2131231405;
    public static final int miuix_appcompat_expander_open_pressed_light = 2131231406;
    public static final int miuix_appcompat_fab_empty_holder = 2131231407;
    public static final int miuix_appcompat_filter_sort_hover_bg = 2131231408;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_blur_normal_dark = 2131231409;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_blur_normal_light = 2131231410;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_blur_selected_dark = 2131231411;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_blur_selected_light = 2131231412;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_dark = 2131231413;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_dark_secondary = 2131231414;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_light = 2131231415;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_light_secondary = 2131231416;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_normal_dark = 2131231417;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_normal_light = 2131231418;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_selected_dark = 2131231419;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_selected_dark_secondary = 2131231420;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_selected_light = 2131231421;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_selected_light_secondary = 2131231422;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_dark = 2131231423;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_hovered_activated_dark = 2131231424;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_hovered_activated_light = 2131231425;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_hovered_dark = 2131231426;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_hovered_light = 2131231427;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_light = 2131231428;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_pressed_dark = 2131231429;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_pressed_light = 2131231430;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_dark = 2131231431;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_dark_secondary = 2131231432;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_activated_dark = 2131231433;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_activated_dark_secondary = 2131231434;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_activated_light = 2131231435;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_activated_light_secondary = 2131231436;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_dark = 2131231437;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_dark_secondary = 2131231438;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_light = 2131231439;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_light_secondary = 2131231440;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_light = 2131231441;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_normal_dark = 2131231442;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_normal_dark_secondary = 2131231443;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_normal_light = 2131231444;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_normal_light_secondary = 2131231445;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_pressed_dark = 2131231446;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_pressed_dark_secondary = 2131231447;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_pressed_light = 2131231448;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_pressed_light_secondary = 2131231449;
    public static final int miuix_appcompat_filter_sort_tab_view2_hover_normal_light_secondary = 2131231450;
    public static final int miuix_appcompat_filter_sort_tab_view_bg_dark = 2131231451;
    public static final int miuix_appcompat_filter_sort_tab_view_bg_light = 2131231452;
    public static final int miuix_appcompat_filter_sort_tab_view_bg_normal = 2131231453;
    public static final int miuix_appcompat_filter_sort_view2_bg_dark = 2131231454;
    public static final int miuix_appcompat_filter_sort_view2_bg_light = 2131231455;
    public static final int miuix_appcompat_filter_sort_view2_bg_translucent = 2131231456;
    public static final int miuix_appcompat_filter_sort_view_bg_dark = 2131231457;
    public static final int miuix_appcompat_filter_sort_view_bg_light = 2131231458;
    public static final int miuix_appcompat_floating_action_bar_split_bg_dark = 2131231459;
    public static final int miuix_appcompat_floating_action_bar_split_bg_expanded_dark = 2131231460;
    public static final int miuix_appcompat_floating_action_bar_split_bg_expanded_light = 2131231461;
    public static final int miuix_appcompat_floating_action_bar_split_bg_light = 2131231462;
    public static final int miuix_appcompat_floating_action_mode_bg_dark = 2131231463;
    public static final int miuix_appcompat_floating_action_mode_bg_light = 2131231464;
    public static final int miuix_appcompat_floating_list_menu_bg_dark = 2131231465;
    public static final int miuix_appcompat_floating_list_menu_bg_light = 2131231466;
    public static final int miuix_appcompat_floating_window_bg_dark = 2131231467;
    public static final int miuix_appcompat_floating_window_bg_light = 2131231468;
    public static final int miuix_appcompat_ic_edit_text_search_dark = 2131231469;
    public static final int miuix_appcompat_ic_edit_text_search_dark_with_padding = 2131231470;
    public static final int miuix_appcompat_ic_edit_text_search_light = 2131231471;
    public static final int miuix_appcompat_ic_edit_text_search_with_padding = 2131231472;
    public static final int miuix_appcompat_ic_message_view_close_error_dark = 2131231473;
    public static final int miuix_appcompat_ic_message_view_close_error_light = 2131231474;
    public static final int miuix_appcompat_ic_message_view_close_guide_dark = 2131231475;
    public static final int miuix_appcompat_ic_message_view_close_guide_light = 2131231476;
    public static final int miuix_appcompat_ic_message_view_close_warning_dark = 2131231477;
    public static final int miuix_appcompat_ic_message_view_close_warning_light = 2131231478;
    public static final int miuix_appcompat_ic_visibility_selector_dark = 2131231479;
    public static final int miuix_appcompat_ic_visibility_selector_light = 2131231480;
    public static final int miuix_appcompat_icon_favorite_dark = 2131231481;
    public static final int miuix_appcompat_icon_favorite_light = 2131231482;
    public static final int miuix_appcompat_icon_settings_dark = 2131231483;
    public static final int miuix_appcompat_icon_settings_light = 2131231484;
    public static final int miuix_appcompat_immersion_item_bg_dark = 2131231485;
    public static final int miuix_appcompat_immersion_item_bg_light = 2131231486;
    public static final int miuix_appcompat_immersion_window_bg_dark = 2131231487;
    public static final int miuix_appcompat_immersion_window_bg_light = 2131231488;
    public static final int miuix_appcompat_list_item_bg_dark = 2131231489;
    public static final int miuix_appcompat_list_item_bg_dialog_dark = 2131231490;
    public static final int miuix_appcompat_list_item_bg_dialog_light = 2131231491;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_dark = 2131231492;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_first_dark = 2131231493;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_first_light = 2131231494;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_last_dark = 2131231495;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_last_light = 2131231496;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_light = 2131231497;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_middle_dark = 2131231498;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_middle_light = 2131231499;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_single_dark = 2131231500;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_single_light = 2131231501;
    public static final int miuix_appcompat_list_item_bg_light = 2131231502;
    public static final int miuix_appcompat_list_item_bg_multichoice_dark = 2131231503;
    public static final int miuix_appcompat_list_item_bg_multichoice_light = 2131231504;
    public static final int miuix_appcompat_list_item_bg_normal_dark = 2131231505;
    public static final int miuix_appcompat_list_item_bg_normal_light = 2131231506;
    public static final int miuix_appcompat_list_item_bg_pressed_dark = 2131231507;
    public static final int miuix_appcompat_list_item_bg_pressed_light = 2131231508;
    public static final int miuix_appcompat_list_item_bg_selected_dark = 2131231509;
    public static final int miuix_appcompat_list_item_bg_selected_light = 2131231510;
    public static final int miuix_appcompat_list_item_fg_multichoice_dark = 2131231511;
    public static final int miuix_appcompat_list_item_fg_multichoice_light = 2131231512;
    public static final int miuix_appcompat_list_menu_bg_dark = 2131231513;
    public static final int miuix_appcompat_list_menu_bg_light = 2131231514;
    public static final int miuix_appcompat_list_menu_item_bg_dark = 2131231515;
    public static final int miuix_appcompat_list_menu_item_bg_light = 2131231516;
    public static final int miuix_appcompat_list_popup_first_item_bg_normal_dark = 2131231517;
    public static final int miuix_appcompat_list_popup_first_item_bg_normal_light = 2131231518;
    public static final int miuix_appcompat_list_popup_first_item_bg_pressed_dark = 2131231519;
    public static final int miuix_appcompat_list_popup_first_item_bg_pressed_light = 2131231520;
    public static final int miuix_appcompat_list_popup_item_bg_dark = 2131231521;
    public static final int miuix_appcompat_list_popup_item_bg_light = 2131231522;
    public static final int miuix_appcompat_list_popup_last_item_bg_normal_dark = 2131231523;
    public static final int miuix_appcompat_list_popup_last_item_bg_normal_light = 2131231524;
    public static final int miuix_appcompat_list_popup_last_item_bg_pressed_dark = 2131231525;
    public static final int miuix_appcompat_list_popup_last_item_bg_pressed_light = 2131231526;
    public static final int miuix_appcompat_list_popup_middle_item_bg_normal_dark = 2131231527;
    public static final int miuix_appcompat_list_popup_middle_item_bg_normal_light = 2131231528;
    public static final int miuix_appcompat_list_popup_middle_item_bg_pressed_dark = 2131231529;
    public static final int miuix_appcompat_list_popup_middle_item_bg_pressed_light = 2131231530;
    public static final int miuix_appcompat_list_popup_single_item_bg_normal_dark = 2131231531;
    public static final int miuix_appcompat_list_popup_single_item_bg_normal_light = 2131231532;
    public static final int miuix_appcompat_list_popup_single_item_bg_pressed_dark = 2131231533;
    public static final int miuix_appcompat_list_popup_single_item_bg_pressed_light = 2131231534;
    public static final int miuix_appcompat_list_small_item_bg_light = 2131231535;
    public static final int miuix_appcompat_list_small_item_first_bg_normal_light = 2131231536;
    public static final int miuix_appcompat_list_small_item_first_bg_pressed_light = 2131231537;
    public static final int miuix_appcompat_list_small_item_last_bg_normal_light = 2131231538;
    public static final int miuix_appcompat_list_small_item_last_bg_pressed_light = 2131231539;
    public static final int miuix_appcompat_list_small_item_middle_bg_normal_light = 2131231540;
    public static final int miuix_appcompat_list_small_item_middle_bg_pressed_light = 2131231541;
    public static final int miuix_appcompat_list_small_item_single_bg_normal_light = 2131231542;
    public static final int miuix_appcompat_list_small_item_single_bg_pressed_light = 2131231543;
    public static final int miuix_appcompat_list_view_item_group_header_bg_dark = 2131231544;
    public static final int miuix_appcompat_list_view_item_group_header_bg_light = 2131231545;
    public static final int miuix_appcompat_message_view_bg_error_dark = 2131231546;
    public static final int miuix_appcompat_message_view_bg_error_light = 2131231547;
    public static final int miuix_appcompat_message_view_bg_guide_dark = 2131231548;
    public static final int miuix_appcompat_message_view_bg_guide_light = 2131231549;
    public static final int miuix_appcompat_message_view_bg_warning_dark = 2131231550;
    public static final int miuix_appcompat_message_view_bg_warning_light = 2131231551;
    public static final int miuix_appcompat_navigation_rearrange_icon = 2131231552;
    public static final int miuix_appcompat_number_picker_bg = 2131231553;
    public static final int miuix_appcompat_number_picker_bg_dark = 2131231554;
    public static final int miuix_appcompat_number_picker_bg_normal = 2131231555;
    public static final int miuix_appcompat_number_picker_bg_normal_dark = 2131231556;
    public static final int miuix_appcompat_number_picker_big_bg = 2131231557;
    public static final int miuix_appcompat_number_picker_big_bg_dark = 2131231558;
    public static final int miuix_appcompat_number_picker_big_bg_normal = 2131231559;
    public static final int miuix_appcompat_number_picker_big_bg_normal_dark = 2131231560;
    /**
     * The numeric suffixes _1 to _4 sort as text, so their IDs rise in that order, 2131231561 to
     * 2131231564. A fifth name ending in _10 would sort before _2 and move the IDs that follow it.
     */
    public static final int miuix_appcompat_popup_mask_1 = 2131231561;
    public static final int miuix_appcompat_popup_mask_2 = 2131231562;
    public static final int miuix_appcompat_popup_mask_3 = 2131231563;
    public static final int miuix_appcompat_popup_mask_4 = 2131231564;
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
    public static final int miuix_appcompat_ratingbar = 2131231577;
    public static final int miuix_appcompat_ratingbar_indicator = 2131231578;
    public static final int miuix_appcompat_ratingbar_indicator_large = 2131231579;
    public static final int miuix_appcompat_ratingbar_indicator_small = 2131231580;
    public static final int miuix_appcompat_ratingbar_star_large_off = 2131231581;
    public static final int miuix_appcompat_ratingbar_star_large_on = 2131231582;
    public static final int miuix_appcompat_ratingbar_star_off = 2131231583;
    public static final int miuix_appcompat_ratingbar_star_on = 2131231584;
    public static final int miuix_appcompat_ratingbar_star_small_off = 2131231585;
    public static final int miuix_appcompat_ratingbar_star_small_on = 2131231586;
    public static final int miuix_appcompat_scrollbar_thumb_vertical_dark = 2131231587;
    public static final int miuix_appcompat_scrollbar_thumb_vertical_light = 2131231588;
    public static final int miuix_appcompat_search_mode_bg_dark = 2131231589;
    public static final int miuix_appcompat_search_mode_bg_light = 2131231590;
    public static final int miuix_appcompat_search_mode_edit_text_bg_dark = 2131231591;
    public static final int miuix_appcompat_search_mode_edit_text_bg_light = 2131231592;
    public static final int miuix_appcompat_search_mode_input_bg_dark = 2131231593;
    public static final int miuix_appcompat_search_mode_input_bg_light = 2131231594;
    public static final int miuix_appcompat_search_mode_trans_bg = 2131231595;
    public static final int miuix_appcompat_seekbar_progress_bg_dark = 2131231596;
    public static final int miuix_appcompat_seekbar_progress_bg_light = 2131231597;
    public static final int miuix_appcompat_seekbar_progress_dark = 2131231598;
    public static final int miuix_appcompat_seekbar_progress_light = 2131231599;
    public static final int miuix_appcompat_settings_window_bg_dark = 2131231600;
    public static final int miuix_appcompat_settings_window_bg_light = 2131231601;
    public static final int miuix_appcompat_sliding_btn_bar_off_dark = 2131231602;
    public static final int miuix_appcompat_sliding_btn_bar_off_light = 2131231603;
    public static final int miuix_appcompat_sliding_btn_bar_on_dark = 2131231604;
    public static final int miuix_appcompat_sliding_btn_bar_on_light = 2131231605;
    public static final int miuix_appcompat_sliding_btn_bg_dark = 2131231606;
    public static final int miuix_appcompat_sliding_btn_bg_light = 2131231607;
    public static final int miuix_appcompat_sliding_btn_frame_dark = 2131231608;
    public static final int miuix_appcompat_sliding_btn_frame_light = 2131231609;
    public static final int miuix_appcompat_sliding_btn_slider_off_dark = 2131231610;
    public static final int miuix_appcompat_sliding_btn_slider_off_disable_dark = 2131231611;
    public static final int miuix_appcompat_sliding_btn_slider_off_disable_light = 2131231612;
    public static final int miuix_appcompat_sliding_btn_slider_off_light = 2131231613;
    public static final int miuix_appcompat_sliding_btn_slider_off_normal_dark = 2131231614;
    public static final int miuix_appcompat_sliding_btn_slider_off_normal_light = 2131231615;
    public static final int miuix_appcompat_sliding_btn_slider_off_pressed_dark = 2131231616;
    public static final int miuix_appcompat_sliding_btn_slider_off_pressed_light = 2131231617;
    public static final int miuix_appcompat_sliding_btn_slider_on_dark = 2131231618;
    public static final int miuix_appcompat_sliding_btn_slider_on_disable_dark = 2131231619;
    public static final int miuix_appcompat_sliding_btn_slider_on_disable_light = 2131231620;
    public static final int miuix_appcompat_sliding_btn_slider_on_light = 2131231621;
    public static final int miuix_appcompat_sliding_btn_slider_on_normal_dark = 2131231622;
    public static final int miuix_appcompat_sliding_btn_slider_on_normal_light = 2131231623;
    public static final int miuix_appcompat_sliding_btn_slider_on_pressed_dark = 2131231624;
    public static final int miuix_appcompat_sliding_btn_slider_on_pressed_light = 2131231625;
    public static final int miuix_appcompat_sliding_btn_slider_shadow = 2131231626;
    public static final int miuix_appcompat_sliding_btn_slider_stroke_light = 2131231627;
    public static final int miuix_appcompat_spinner_bg = 2131231628;
    public static final int miuix_appcompat_spinner_bg_dark = 2131231629;
    public static final int miuix_appcompat_spinner_popup_item_bg_dark = 2131231630;
    public static final int miuix_appcompat_spinner_popup_item_bg_light = 2131231631;
    public static final int miuix_appcompat_suspend_menu_bg_dark = 2131231632;
    public static final int miuix_appcompat_suspend_menu_bg_dark_with_border = 2131231633;
    public static final int miuix_appcompat_suspend_menu_bg_light = 2131231634;
    public static final int miuix_appcompat_suspend_menu_bg_light_with_border = 2131231635;
    public static final int miuix_appcompat_text_cursor_dark = 2131231636;
    public static final int miuix_appcompat_text_cursor_light = 2131231637;
    public static final int miuix_appcompat_text_select_handle_left_dark = 2131231638;
    public static final int miuix_appcompat_text_select_handle_left_light = 2131231639;
    public static final int miuix_appcompat_text_select_handle_left_mtrl_alpha = 2131231640;
    public static final int miuix_appcompat_text_select_handle_middle_dark = 2131231641;
    public static final int miuix_appcompat_text_select_handle_middle_light = 2131231642;
    public static final int miuix_appcompat_text_select_handle_middle_mtrl_alpha = 2131231643;
    public static final int miuix_appcompat_text_select_handle_right_dark = 2131231644;
    public static final int miuix_appcompat_text_select_handle_right_light = 2131231645;
    public static final int miuix_appcompat_text_select_handle_right_mtrl_alpha = 2131231646;
    public static final int miuix_appcompat_window_bg = 2131231647;
    public static final int miuix_appcompat_window_bg_dark = 2131231648;
    public static final int miuix_appcompat_window_bg_light = 2131231649;
    public static final int miuix_appcompat_window_bg_navigation_dark = 2131231650;
    public static final int miuix_appcompat_window_bg_navigation_light = 2131231651;
    public static final int miuix_appcompat_window_bg_secondary_dark = 2131231652;
    public static final int miuix_appcompat_window_bg_secondary_light = 2131231653;
    public static final int miuix_appcompat_window_content_mask_navigation = 2131231654;
    public static final int miuix_appcompat_window_content_mask_oled = 2131231655;
    public static final int miuix_appcompat_window_dialog_bg_dark = 2131231656;
    public static final int miuix_appcompat_window_dialog_bg_light = 2131231657;
    public static final int miuix_appcompat_window_search_mask = 2131231658;
    public static final int miuix_appcompat_window_search_mask_navigation = 2131231659;
    /**
     * Names outside the miuix_appcompat_ prefix still sit in the same contiguous run that started
     * at 2131230950. The run ends at miuix_stretchable_widget_state_expand, 2131231672.
     */
    public static final int miuix_ic_omit = 2131231660;
    public static final int miuix_ic_omit_selected = 2131231661;
    public static final int miuix_sbl_loading_progress_bg_light = 2131231662;
    public static final int miuix_sbl_loading_progress_circle_light = 2131231663;
    public static final int miuix_sbl_loading_progress_circle_light_svg = 2131231664;
    public static final int miuix_sbl_simple_indicator_locked_body_blue = 2131231665;
    public static final int miuix_sbl_simple_indicator_locked_body_gray = 2131231666;
    public static final int miuix_sbl_simple_indicator_locked_header_blue = 2131231667;
    public static final int miuix_sbl_simple_indicator_locked_header_gray = 2131231668;
    public static final int miuix_sbl_tracking_progress_circle_bg = 2131231669;
    public static final int miuix_sbl_tracking_progress_ellipse_bg = 2131231670;
    public static final int miuix_stretchable_widget_state_collapse = 2131231671;
    public static final int miuix_stretchable_widget_state_expand = 2131231672;
    /**
     * This entry is 39 above the previous one (2131231711 - 2131231672), skipping 38 values. The
     * notification_* block after it is contiguous from 2131231711 to 2131231722.
     */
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
    /**
     * This entry is two above the previous one (2131231724 - 2131231722), so one value is skipped.
     */
    public static final int test_level_drawable = 2131231724;
    public static final int tooltip_frame_dark = 2131231725;
    public static final int tooltip_frame_light = 2131231726;
    public static final int word_photo_bg_dark = 2131231727;
    /**
     * This is the highest ID in the table, 2131231728 = 0x7F0803F0, entry index 1008. Counting the
     * skipped values, the table covers 1008 - 74 + 1 = 935 indexes but holds fewer fields than
     * that.
     */
    public static final int word_photo_bg_light = 2131231728;

    /**
     * The private constructor, together with the final class, keeps this a pure holder of
     * constants. It cannot be instantiated or subclassed, and all access goes through the static
     * fields.
     */
    private drawable() {
    }
}
public static final class attr {
    public static final int isLightTheme = 0x7f040000;
    public static final int miuixAppcompatFloatingWindowBorderColor = 0x7f040001;

    private attr() {
    }
}
public static final class color {
    public static final int miuix_appcompat_action_bar_title_text_color_light = 0x7f060603;
    public static final int miuix_appcompat_transparent = 0x7f060604;

    private color() {
    }
}
public static final class dimen {
    public static final int action_bar_subtitle_bottom_margin = 0x7f070507;
    public static final int action_bar_subtitle_top_margin = 0x7f070508;
    public static final int miuix_appcompat_action_bar_subtitle_start_margin = 0x7f070509;
    public static final int miuix_appcompat_floating_window_background_border_width = 0x7f07050a;
    public static final int miuix_appcompat_floating_window_background_radius = 0x7f07050b;

    private dimen() {
    }
}
public static final class id {
    public static final int action_bar_overlay_bg = 0x7f0a029c;
    public static final int action_bar_overlay_floating_root = 0x7f0a029d;
    public static final int action_bar_overlay_layout = 0x7f0a029e;
    public static final int sliding_drawer_handle = 0x7f0a029f;

    private id() {
    }
}
public static final class layout {
    public static final int miuix_appcompat_screen_floating_window = 0x7f0d00cd;

    private layout() {
    }
}
public static final class style {
    public static final int Theme_DayNight = 0x7f130194;

    private style() {
    }
}
}
