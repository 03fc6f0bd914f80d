package androidx.room;

import x0.g_2;

/** A statement of the hand-written DAOs, compiled from createQuery on each acquire. */
public abstract class o_2 {
    public final RoomDatabase database;

    public o_2(RoomDatabase database) {
        this.database = database;
    }

    public abstract String createQuery();

    public g_2 acquire() {
        database.assertNotMainThread();
        return new g_2(database.compileStatement(createQuery()));
    }

    public void release(g_2 statement) {
        try {
            statement.statement.close();
        } catch (java.io.IOException e) {
            // a compiled statement holds no stream to fail on
        }
    }
}
