package app.persistence;

import androidx.room.RoomDatabase;
import androidx.room.e_2;

import app.endpoint2.P2pConfig;

import x0.g_2;

/**
 * Deletes by TVgo alone and ignores the other fields. A null tvgo binds NULL, which matches no
 * row.
 */
public final class P2pConfigDeleteAdapter extends e_2 {
    public P2pConfigDeleteAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.e_2
    public void bind(g_2 statement, Object obj) {
        P2pConfig p2pConfig = (P2pConfig) obj;
        if (p2pConfig.tvgo == null) {
            statement.k0(1);
        } else {
            statement.q(1, p2pConfig.tvgo);
        }
    }

    @Override // androidx.room.e_2
    public String createQuery() {
        return "DELETE FROM `p2pConfig` WHERE `TVgo` = ?";
    }
}
