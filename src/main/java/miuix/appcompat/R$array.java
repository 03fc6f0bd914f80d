package miuix.appcompat;

/**
 * Array resource ids start at 2130903040, a block apart from the anim and bool ids. An id of one
 * type does not name a resource of another.
 */
public final class R$array {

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
    private R$array() {
    }
}
