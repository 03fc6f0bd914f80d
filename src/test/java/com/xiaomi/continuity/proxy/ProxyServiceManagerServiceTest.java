package com.xiaomi.continuity.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintWriter;
import java.io.StringWriter;

@RunWith(RobolectricTestRunner.class)
public class ProxyServiceManagerServiceTest {

    // Job 27: the proxy publishes its BLE, GATT, NSD and RFCOMM binders; an app filter added
    // through the BLE binder joins the background scan filters and leaves them on removal.
    @Test
    public void proxyPublishesServicesAndAppFiltersReachTheBackgroundScan() throws Exception {
        ProxyServiceManagerService service =
                Robolectric.buildService(ProxyServiceManagerService.class).create().get();
        IProxyServiceManager manager = IProxyServiceManager.Stub.asInterface(service.onBind(new Intent()));
        assertNotNull(manager.getService("ble_gatt_server"));
        assertNotNull(manager.getService("nsd"));
        assertNotNull(manager.getService("bluetooth_rf_server"));
        IBluetoothLeManager ble = IBluetoothLeManager.Stub.asInterface(manager.getService("bluetooth_le"));

        assertEquals(0, ble.addAppFilter(4242, new int[] {3}, false));
        assertTrue(dump(service).contains("appId=4242"));
        assertEquals(0, ble.removeAppFilter(4242, new int[] {3}, false));
        assertFalse(dump(service).contains("appId=4242"));
    }

    private static String dump(ProxyServiceManagerService service) {
        StringWriter out = new StringWriter();
        service.dump(null, new PrintWriter(out), new String[0]);
        return out.toString();
    }
}
