package miuix.appcompat;

/**
 * Boolean resource ids. Each id only names a value, and the flag itself must be read through the
 * resources.
 */
public final class R$bool {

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
    private R$bool() {
    }
}
