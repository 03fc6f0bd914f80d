package x0;

import androidx.sqlite.db.SupportSQLiteStatement;

/** A compiled statement of the hand-written DAOs: binds by slot, then runs. */
public final class g_2 {
    public final SupportSQLiteStatement statement;

    public g_2(SupportSQLiteStatement statement) {
        this.statement = statement;
    }

    public void L(int index, long value) {
        statement.bindLong(index, value);
    }

    public void k0(int index) {
        statement.bindNull(index);
    }

    public void q(int index, String value) {
        statement.bindString(index, value);
    }

    public void S(int index, byte[] value) {
        statement.bindBlob(index, value);
    }

    /** Runs an UPDATE or DELETE; returns the rows changed. */
    public int w() {
        return statement.executeUpdateDelete();
    }

    /** Runs an INSERT; returns the row id. */
    public long D0() {
        return statement.executeInsert();
    }
}
