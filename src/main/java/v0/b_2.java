package v0;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

/** Column lookup of the hand-written DAOs. */
public final class b_2 {
    private b_2() {}

    /** The index of the column; throws IllegalArgumentException when the cursor lacks it. */
    public static int a(Cursor cursor, String name) {
        return CursorUtil.getColumnIndexOrThrow(cursor, name);
    }
}
