package com.xiaomi.continuity.netbus.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.xiaomi.continuity.netbus.IDeviceService;
import com.xiaomi.continuity.netbus.INetBusService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetBusServiceTest {

    private static class Receiver extends ResultReceiver {
        int code = -1;
        Bundle data;

        Receiver() {
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            code = resultCode;
            data = resultData;
        }
    }

    // The NetBus binder answers its version; the device binder refuses a package that is
    // not the caller's.
    @Test
    public void netBusAnswersVersionAndDeviceServiceChecksCallerPackage() throws Exception {
        INetBusService netBus = INetBusService.Stub.asInterface(
                Robolectric.buildService(NetBusService.class).create().get().onBind(new Intent()));
        Receiver version = new Receiver();
        netBus.getVersion(version);
        assertEquals(0, version.code);
        assertEquals(5001250, version.data.getInt("versionCode"));

        IDeviceService devices = IDeviceService.Stub.asInterface(
                Robolectric.buildService(DeviceService.class).create().get().onBind(new Intent()));
        Receiver address = new Receiver();
        devices.getDeviceLinkAddress("device-1", 0, "com.example.other", address);
        assertEquals(1030000, address.code);
    }
}
