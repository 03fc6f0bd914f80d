/*
 * Maps a P2pConfig onto the four positional arguments of an insert into p2pConfig, in the column
 * order TVgo, ssid, pwd, validDuration. With INSERT OR REPLACE, a row that conflicts with an
 * existing one on a unique key replaces it instead of failing.
 */
package app.persistence;

import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;

import app.endpoint2.P2pConfig;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class P2pConfigInsertAdapter extends EntityInsertionAdapter<P2pConfig> {
    public P2pConfigInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public void bind(SupportSQLiteStatement statement, P2pConfig p2pConfig) {
        // Bind indexes start at 1 and must follow the column list in createQuery. Each of the
        // three text fields binds SQL NULL when it is null.
        if (p2pConfig.tvgo == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, p2pConfig.tvgo);
        }
        if (p2pConfig.ssid == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, p2pConfig.ssid);
        }
        if (p2pConfig.pwd == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, p2pConfig.pwd);
        }
        // validDuration has no null branch and is always bound as a long.
        statement.bindLong(4, p2pConfig.validDuration);
    }

    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `p2pConfig` (`TVgo`,`ssid`,`pwd`,`validDuration`) VALUES (?,?,?,?)";
    }
}
