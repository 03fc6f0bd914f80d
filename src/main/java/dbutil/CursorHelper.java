package dbutil;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

/** Column lookup for the hand-written DAOs, as Room's generated code does it. */
public final class CursorHelper {

    private CursorHelper() {}

    /** The index of the column; throws IllegalArgumentException when the cursor lacks it. */
    public static int getColumnIndex(Cursor cursor, String name) {
        return CursorUtil.getColumnIndexOrThrow(cursor, name);
    }

    public static int findColumnIndex(Cursor cursor, String name) {
        return getColumnIndex(cursor, name);
    }
}
