/*
 * Mutable holder for a single Context; of() returns a new holder already set to the given context.
 */
package miuix.actionmode;

import android.content.Context;

public final class ContextHolder {
    public Context context;

    public static ContextHolder of(Context context) {
        ContextHolder holder = new ContextHolder();
        holder.context = context;
        return holder;
    }
}
