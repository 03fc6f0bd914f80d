package repository;

import app.endpoint2.EndPointEntity;
import app.endpoint2.P2pConfig;

import com.xiaomi.mi_connect_service.persistence.db.MyDatabase;

import java.util.List;

/**
 * Single access point to the endpoint and P2P config tables of MyDatabase.
 */
public final class DbRepository {
    private static volatile DbRepository instance;
    public final MyDatabase database;

    private DbRepository(MyDatabase database) {
        this.database = database;
    }

    public static DbRepository getInstance(MyDatabase database) {
        if (instance == null) {
            synchronized (DbRepository.class) {
                if (instance == null) {
                    instance = new DbRepository(database);
                }
            }
        }
        return instance;
    }

    public void save(EndPointEntity endPoint) {
        database.endPointDao().insert(endPoint);
    }

    /** Endpoints stored under the given local account hash. */
    public List<EndPointEntity> getAllEndPoints(byte[] localUidHash) {
        return database.endPointDao().loadAllEndPoints(localUidHash);
    }

    public void deleteP2pConfig(P2pConfig config) {
        database.p2pConfigDao().deleteP2pConfig(config);
    }
}
