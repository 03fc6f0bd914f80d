package com.xiaomi.miconnect.security.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemProperties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.miconnect.security.db.entity.IDMBlockListConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import casting.permission.IdmSecurityManager;
import registry.ServiceRegistry;

@RunWith(RobolectricTestRunner.class)
public class IDMAppConfigDataBaseTest {
    private HttpServer cloud;
    private final ExecutorService binderThread = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() throws Exception {
        SystemProperties.set(ServiceRegistry.URL_PROPERTY, "");
        if (cloud != null) {
            cloud.stop(0);
            // the fetched block list stays in this process's database: the other tests start without it
            binderThread.submit(() -> dao().updateBlockList(new ArrayList<>())).get();
        }
        binderThread.shutdownNow();
    }

    private static AppConfigDataDao dao() {
        return new AppConfigDataDaoProxy(IDMAppConfigDataBase.getInstance(RuntimeEnvironment.getApplication()).getAppConfigDataDao());
    }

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
        AppConfigDataDao dao = dao();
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

    /**
     * The IDM cloud config server is on 127.0.0.1, named by persist.sys.idm.config_url. Checking another app's
     * signature, as IdmCloudManager.verifyApp does for an allowed package, fetches that app's config and the block
     * list: two apps' configs land in idm_cloud_config.db, and the block list then refuses the client it names.
     */
    @Test
    public void cloudConfigsAndBlockListAreFetchedStoredAndApplied() throws Exception {
        cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cloud.createContext("/idm/info/package", exchange -> {
            String pkg = exchange.getRequestURI().getQuery().replaceAll(".*packageName=([^&]*).*", "$1");
            String app = pkg.substring(pkg.length() - 1);
            reply(exchange, "{\"version\":7,\"pkgList\":[{\"packageName\":\"" + pkg + "\",\"platform\":\"android\",\"clientInfo\":"
                    + "[{\"clientId\":\"client-" + app + "\",\"signature\":\"sig-" + app + "\",\"online\":1,"
                    + "\"services\":[{\"serviceType\":\"svc\"}]}]}]}");
        });
        cloud.createContext("/idm/blackList/deviceType", exchange -> reply(exchange, "{\"changeTime\":5,\"blackList\":[{\"serviceType\":"
                + "\"svc\",\"type\":\"\",\"clientId\":\"client-a\",\"blackList\":[\"Idm_Permission_RegisterService\"]}]}"));
        cloud.start();
        SystemProperties.set(ServiceRegistry.URL_PROPERTY, "http://127.0.0.1:" + cloud.getAddress().getPort());
        Application application = RuntimeEnvironment.getApplication();
        MyApplication.init(application);
        shadowOf(application.getPackageManager()).setPackagesForUid(10401, "com.example.cloud.a");
        shadowOf(application.getPackageManager()).setPackagesForUid(10402, "com.example.cloud.b");
        IdmSecurityManager security = IdmSecurityManager.SingletonHolder.instance;
        AppConfigDataDao dao = dao();

        // Room refuses queries on the main thread: the checks run on a binder thread, as the service's do
        List<String> svc = List.of("svc");
        Callable<Boolean> aBlocked = () -> security.checkBlockList("Idm_Permission_RegisterService", 2, 2, "client-a", svc, 4001, 10401, true).isBlock();
        binderThread.submit(() -> {
            security.checkPkgSignature(4001, 10401);
            security.checkPkgSignature(4002, 10402);
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                if (dao.getSignatureByPkg("com.example.cloud.a").contains("sig-a")
                        && dao.getSignatureByPkg("com.example.cloud.b").contains("sig-b") && aBlocked.call()) break;
            }
            assertEquals(List.of("sig-a"), dao.getSignatureByPkg("com.example.cloud.a"));
            assertEquals("svc", dao.queryRegisteredServices("client-b").get(0).getServiceType());
            assertTrue(aBlocked.call());
            assertFalse(security.checkBlockList("Idm_Permission_RegisterService", 2, 2, "client-b", svc, 4002, 10402, true).isBlock());
            return null;
        }).get();
    }

    /** A config URL without a scheme cannot be parsed: the signature check still answers (no config: refused). */
    @Test
    public void signatureCheckAnswersWhenTheConfigUrlCannotBeParsed() throws Exception {
        SystemProperties.set(ServiceRegistry.URL_PROPERTY, "127.0.0.1:8080");
        Application application = RuntimeEnvironment.getApplication();
        MyApplication.init(application);
        shadowOf(application.getPackageManager()).setPackagesForUid(10403, "com.example.cloud.c");
        IdmSecurityManager security = IdmSecurityManager.SingletonHolder.instance;

        assertFalse(binderThread.submit(() -> security.checkPkgSignature(4003, 10403)).get());
    }

    private static void reply(HttpExchange exchange, String result) throws IOException {
        byte[] body = ("{\"status\":200,\"result\":" + result + "}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
