package startup;

/** Start-up flags; the car view-page parcelables read flags in their static init so this class is loaded first. */
public final class StartupFlags {
    public static int flags;
}
