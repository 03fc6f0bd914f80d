package miuix.appcompat;

/**
 * Holds animation resource ids as compile-time int constants. Callers hand these ids to
 * resource-loading calls and never use the numbers as data. Java inlines static final ints into
 * the classes that use them, so a changed value here only reaches code that is compiled again.
 * Classes built against the old value keep the old number.
 */
public final class R$anim {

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
    private R$anim() {
    }
}
