/*
 * Binds the TVgo value of a P2pConfig as the only argument of a delete by TVgo, so the DAO's
 * delete removes the row with that key and ignores the other fields.
 */
package app.persistence;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;

import app.endpoint2.P2pConfig;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class P2pConfigDeleteAdapter extends EntityDeletionOrUpdateAdapter<P2pConfig> {
    public P2pConfigDeleteAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public void bind(SupportSQLiteStatement statement, P2pConfig p2pConfig) {
        // A null key binds SQL NULL, which matches no row, so nothing is deleted.
        if (p2pConfig.tvgo == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, p2pConfig.tvgo);
        }
    }

    @Override
    public String createQuery() {
        return "DELETE FROM `p2pConfig` WHERE `TVgo` = ?";
    }
}
