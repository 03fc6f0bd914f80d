package app.persistence;

import androidx.room.RoomDatabase;
import androidx.room.f_2;

import app.endpoint2.P2pConfig;

import x0.g_2;

/**
 * Binds a P2pConfig to the insert statement. Slots 1 to 4 must stay in the same order as the
 * column list in createQuery.
 */
public final class P2pConfigInsertAdapter extends f_2 {
    public P2pConfigInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.f_2
    public void bind(g_2 statement, Object obj) {
        P2pConfig p2pConfig = (P2pConfig) obj;
        if (p2pConfig.tvgo == null) {
            statement.k0(1);
        } else {
            statement.q(1, p2pConfig.tvgo);
        }
        if (p2pConfig.ssid == null) {
            statement.k0(2);
        } else {
            statement.q(2, p2pConfig.ssid);
        }
        if (p2pConfig.pwd == null) {
            statement.k0(3);
        } else {
            statement.q(3, p2pConfig.pwd);
        }
        statement.L(4, p2pConfig.validDuration);
    }

    @Override // androidx.room.f_2
    public String createQuery() {
        // With OR REPLACE, a row that conflicts on a unique or primary key is replaced instead of
        // failing the insert.
        return "INSERT OR REPLACE INTO `p2pConfig` (`TVgo`,`ssid`,`pwd`,`validDuration`) VALUES (?,?,?,?)";
    }
}
