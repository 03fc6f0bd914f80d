package com.xiaomi.mi_connect_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import app.config2.AppStaticConfig;
import app.config2.AppStaticConfigManager;
import com.xiaomi.idm.bean.NotifyBean;
import com.xiaomi.miconnect.security.db.IDMAppConfigDataBase;
import com.xiaomi.miconnect.security.db.entity.AppIntent;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class EndpointIntentDispatcherTest {

    /** The statically configured app's service, as the app would publish it. */
    static final class AppService extends IIDMStaticConfigService.Stub {
        final List<Intent> received = new ArrayList<>();
        final CountDownLatch delivered = new CountDownLatch(1);

        AppService() {
            attachInterface(this, "com.xiaomi.mi_connect_service.IIDMStaticConfigService");
        }

        @Override
        public void handleIntent(Intent intent) {
            received.add(intent);
            delivered.countDown();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    @Test
    public void bleEndpointWakesResidentBackgroundScanApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the static app configs are process-wide and would keep what an earlier test set up
        AppStaticConfigManager.initialized = false;
        AppStaticConfigManager.instance = null;
        MyApplication.init(app);
        AppStaticConfigManager manager = AppStaticConfigManager.getInstance();
        manager.loadExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        AppStaticConfig config = new AppStaticConfig(77, false, true, false, false, null, "PHONE:TV", null, null);
        config.packageName = "com.example.app";
        config.serviceName = "com.example.app.IdmService";
        manager.configs.put(77, config);
        AppService service = new AppService();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(config.packageName, config.serviceName), service);

        EndPoint endPoint = new EndPoint(AppDiscTypeEnum.BLE);
        endPoint.deviceType = 2;
        endPoint.name = "tv";
        MiConnectAdvData advData = new MiConnectAdvData(1, 0, new int[] {77}, new byte[] {0}, "tv",
                "abc".getBytes(), 0, 2, (byte) 0, List.of(new byte[] {5}));
        EndpointIntentDispatcher.dispatch(endPoint, advData);

        for (int i = 0; i < 50 && service.delivered.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            service.delivered.await(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, service.received.size());
        Intent intent = service.received.get(0);
        assertEquals("endpoint_found", intent.getStringExtra("wakeUpEvent"));
        assertNotNull((NotifyBean) intent.getSerializableExtra("notifyBean"));
    }

    @Test
    public void bleEndpointIsBroadcastWithTheCloudConfiguredAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.init(app);
        AppIntent appIntent = new AppIntent("example.svc");
        appIntent.setAppid(41);
        appIntent.setAction("com.example.ENDPOINT_FOUND");
        appIntent.setExtra("mac.adv.");
        // Room refuses queries on the main thread.
        Thread writer = new Thread(() ->
                IDMAppConfigDataBase.getInstance(app).getAppConfigDataDao().insert(appIntent));
        writer.start();
        writer.join();

        EndPoint endPoint = new EndPoint(AppDiscTypeEnum.BLE);
        endPoint.wifiMac = "02:00:00:00:00:01";
        endPoint.idHash = "abc".getBytes();
        MiConnectAdvData advData = new MiConnectAdvData(1, 0, new int[] {41}, new byte[] {0}, "pad",
                "abc".getBytes(), 0, 8, (byte) 0, List.of(new byte[] {7}));
        EndpointIntentDispatcher.dispatch(endPoint, advData);

        List<Intent> sent = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.example.ENDPOINT_FOUND".equals(i.getAction())).collect(Collectors.toList());
        assertEquals(1, sent.size());
        assertEquals("02:00:00:00:00:01", sent.get(0).getStringExtra("mac"));
        assertArrayEquals(new byte[] {7}, sent.get(0).getByteArrayExtra("adv"));
        assertArrayEquals("abc".getBytes(), sent.get(0).getByteArrayExtra("idhash"));
    }
}
