/*
 * Logs an exception's text at error level, appended to a caller-supplied prefix.
 */
package app.analytics;

import android.util.Log;

public final class ErrorLog
{
    public static void logException( Exception e, StringBuilder stack, String tag )
    {
        stack.append( e.toString() );
        Log.e( tag, stack.toString() );
    }
}
