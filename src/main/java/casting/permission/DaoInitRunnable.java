/*
 * Creates the shared DAO proxy on IdmConfigCache2 from the app-config database of
 * MiconnectSecurity's context. Every callable in this package returns null until this has run, so
 * it must come before any query.
 */
package casting.permission;

import com.xiaomi.miconnect.security.MiconnectSecurity;
import com.xiaomi.miconnect.security.db.AppConfigDataDao;
import com.xiaomi.miconnect.security.db.AppConfigDataDaoProxy;
import com.xiaomi.miconnect.security.db.IDMAppConfigDataBase;

public final class DaoInitRunnable implements Runnable {
    public final IdmConfigCache2 store;

    public DaoInitRunnable(IdmConfigCache2 idmConfigCache2) {
        this.store = idmConfigCache2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Repeat runs keep the existing proxy.
        if (this.store.daoProxy == null) {
            AppConfigDataDao appConfigDataDao = IDMAppConfigDataBase.getInstance(MiconnectSecurity.getContext()).getAppConfigDataDao();
            this.store.daoProxy = new AppConfigDataDaoProxy(appConfigDataDao);
        }
    }
}
