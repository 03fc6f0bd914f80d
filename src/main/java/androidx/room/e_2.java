package androidx.room;

import x0.g_2;

/** Deletes or updates one entity: bind fills the statement's slots from it. */
public abstract class e_2 extends o_2 {
    public e_2(RoomDatabase database) {
        super(database);
    }

    public abstract void bind(g_2 statement, Object entity);

    /** Returns the rows changed. */
    public final int handle(Object entity) {
        g_2 statement = acquire();
        try {
            bind(statement, entity);
            return statement.w();
        } finally {
            release(statement);
        }
    }
}
