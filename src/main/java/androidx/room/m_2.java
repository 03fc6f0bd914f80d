package androidx.room;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

/** A query of the hand-written DAOs with argCount slots, bound before RoomDatabase.query. */
public final class m_2 implements SupportSQLiteQuery {
    public final String sql;
    public final Object[] args;

    private m_2(int argCount, String sql) {
        this.sql = sql;
        this.args = new Object[argCount];
    }

    public static m_2 f(int argCount, String sql) {
        return new m_2(argCount, sql);
    }

    public void L(int index, long value) {
        args[index - 1] = value;
    }

    public void k0(int index) {
        args[index - 1] = null;
    }

    public void q(int index, String value) {
        args[index - 1] = value;
    }

    public void S(int index, byte[] value) {
        args[index - 1] = value;
    }

    /** Drops the bound values. */
    public void i() {
        java.util.Arrays.fill(args, null);
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public int getArgCount() {
        return args.length;
    }

    @Override
    public void bindTo(SupportSQLiteProgram program) {
        for (int i = 0; i < args.length; i++) {
            Object value = args[i];
            if (value == null) {
                program.bindNull(i + 1);
            } else if (value instanceof Long) {
                program.bindLong(i + 1, (Long) value);
            } else if (value instanceof String) {
                program.bindString(i + 1, (String) value);
            } else {
                program.bindBlob(i + 1, (byte[]) value);
            }
        }
    }
}
