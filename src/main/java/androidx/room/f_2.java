package androidx.room;

import x0.g_2;

/** Inserts entities: bind fills the statement's slots from one entity. */
public abstract class f_2 extends o_2 {
    public f_2(RoomDatabase database) {
        super(database);
    }

    public abstract void bind(g_2 statement, Object entity);

    public final void insert(Object entity) {
        g_2 statement = acquire();
        try {
            bind(statement, entity);
            statement.D0();
        } finally {
            release(statement);
        }
    }

    public final void insert(Iterable<?> entities) {
        g_2 statement = acquire();
        try {
            for (Object entity : entities) {
                bind(statement, entity);
                statement.D0();
            }
        } finally {
            release(statement);
        }
    }
}
