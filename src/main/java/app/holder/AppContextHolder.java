/*
 * Keeps an application Context in a static field for code that has no Context passed in.
 */
package app.holder;

import android.annotation.SuppressLint;
import android.content.Context;

public final class AppContextHolder {
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
}
