/*
 * Builds process-qualified log tags and writes info and warning messages to the Android log;
 * tagFor supplies the tag for both logging methods, and DEBUG is read once at class load from
 * whether the DIST_LOG tag is loggable at VERBOSE.
 */
package dist.util;

import android.app.Application;
import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

public final class DistLog {
    public static final boolean DEBUG = Log.isLoggable("DIST_LOG", Log.VERBOSE);

    /**
     * Builds a log tag from the current process name and the given name.
     */
    public static String tagFor(String classSimpleName) {
        String prefix = "dist:";
        String currentProcessName = Application.getProcessName();
        if (currentProcessName != null) {
            // For a process named a.b.worker this keeps worker, giving dist:worker:Name; a name
            // with no dot keeps the whole name because lastIndexOf returns -1.
            String processSimpleName = currentProcessName.substring(currentProcessName.lastIndexOf(".") + 1);
            prefix = prefix + processSimpleName + ":";
        }

        return prefix + classSimpleName;
    }

    /** Log.i under the PrivilegedPackage tag */
    public static void logInfo(String msgFormat) {
        try {
            // With a null argument array, text without format specifiers comes back unchanged,
            // while a specifier such as %d throws MissingFormatArgumentException and the raw text
            // is logged below with null appended.
            String msg = String.format(msgFormat, (Object[]) null);
            if (DEBUG) {
                Log.i(tagFor("PrivilegedPackage"), msg);
            } else {
                Log.i(tagFor("PrivilegedPackage"), msg);
            }
        } catch (IllegalFormatException e) {
            String arg = msgFormat + Arrays.toString((Object[]) null);
            if (DEBUG) {
                Log.i(tagFor("PrivilegedPackage"), arg);
            } else {
                Log.i(tagFor("PrivilegedPackage"), arg);
            }
        }
    }

    /** Log.w with stack trace */
    public static void logWarning(String tag, String msg, Exception e) {
        if (DEBUG) {
            Log.w(tagFor(tag), msg + "\n" + Log.getStackTraceString(e));
        } else {
            Log.w(tagFor(tag), msg + "\n" + Log.getStackTraceString(e));
        }
    }
}
