package miui.securityspace;

/**
 * Stand-in for the system ROM's miui.securityspace.CrossUserUtils (present only on the maker's
 * firmware): the user now in the foreground, as UserIdUtils reads it.
 */
public final class CrossUserUtils {
    private CrossUserUtils() {
    }

    public static int getCurrentUserId() {
        return android.app.ActivityManager.getCurrentUser();
    }
}
