/*
 * Shared constants: two byte arrays and three CastingState values built from fixed codes.
 */
package jalvadex.usb;

public final class JalvaDexCommands {
    public static final byte[] magicBytes = {-85, 86};
    public static final CastingState versionCommand = new CastingState(66050);
    public static final byte[] versionBytes = {1, 1};
    public static final CastingState nullCommand = new CastingState(0);
    public static final CastingState authCommand = new CastingState(90722);
}
