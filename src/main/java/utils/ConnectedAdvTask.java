package utils;

/**
 * Masks ids for logs: mask(1, 4, "abcdefgh12") keeps the first char and the last four,
 * "a*****gh12" style; a value too short to keep both ends is masked whole.
 */
public final class ConnectedAdvTask {
    private ConnectedAdvTask() {
    }

    public static String mask(int keepStart, int keepEnd, String value) {
        if (value == null) {
            return null;
        }
        int length = value.length();
        StringBuilder sb = new StringBuilder(length);
        if (length <= keepStart + keepEnd) {
            for (int i = 0; i < length; i++) sb.append('*');
            return sb.toString();
        }
        sb.append(value, 0, keepStart);
        for (int i = keepStart; i < length - keepEnd; i++) sb.append('*');
        return sb.append(value, length - keepEnd, length).toString();
    }
}
