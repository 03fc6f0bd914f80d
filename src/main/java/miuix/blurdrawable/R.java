package miuix.blurdrawable;

public final class R {
    private R() {
    }
public static final class color {
    public static final int miuix_blurdrawable_view_fg_dark = 0x7f060605;
    public static final int miuix_blurdrawable_view_fg_light = 0x7f060606;

    private color() {
    }
}
}
