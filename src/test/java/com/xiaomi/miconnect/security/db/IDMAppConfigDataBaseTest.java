package com.xiaomi.miconnect.security.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.xiaomi.miconnect.security.db.entity.IDMBlockListConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IDMAppConfigDataBaseTest {

    private static IDMBlockListConfig entry(String clientId, long minIdm, long maxIdm) {
        IDMBlockListConfig config = new IDMBlockListConfig(clientId, "svc", "a.b.");
        config.setMinIdmVersion(minIdm);
        config.setMaxIdmVersion(maxIdm);
        config.setMinRomVersion(0);
        config.setMaxRomVersion(100);
        return config;
    }

    @Test
    public void blockListIsStoredAndMatchedByVersionRange() throws Exception {
        AppConfigDataDao dao = new AppConfigDataDaoProxy(
                IDMAppConfigDataBase.getInstance(RuntimeEnvironment.getApplication()).getAppConfigDataDao());
        List<IDMBlockListConfig> found = new ArrayList<>();
        // Room refuses queries on the main thread.
        Thread worker = new Thread(() -> {
            dao.insert(entry("c1", 1, 10), entry("c2", 20, 30));
            found.addAll(dao.queryBlockListConfigs(5, 50));
        });
        worker.start();
        worker.join();

        assertEquals(1, found.size());
        assertEquals("c1", found.get(0).getClientId());
        assertEquals("a.b.", found.get(0).getBlockInterfaces());
    }
}
