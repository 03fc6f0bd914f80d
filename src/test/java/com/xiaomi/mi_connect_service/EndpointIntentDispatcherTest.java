package com.xiaomi.mi_connect_service;

import static org.junit.Assert.assertEquals;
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
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
        MyApplication.init(app);
        // as ProxyServiceManagerService.onCreate does
        AppStaticConfigManager.context = app;
        AppStaticConfigManager.initialized = true;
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
}
