package com.xiaomi.mi_connect_service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.xiaomi.idm.uwb.proto.MiCloseRange;
import com.xiaomi.idm.uwb.proto.UwbCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.uwb.closerange.CloseRangeCallback;

@RunWith(RobolectricTestRunner.class)
public class MiCloseRangeServiceTest {

    static final class Callback extends Binder implements CloseRangeCallback {
        final List<byte[]> heard = new ArrayList<>();

        Callback() {
            attachInterface(this, "com.xiaomi.idm.uwb.IMiCloseRangeCallback");
        }

        @Override
        public void notifyCallback(byte[] data) {
            heard.add(data);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    private static int transact(IBinder binder, int code, IBinder callback, byte[] bytes) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.xiaomi.idm.uwb.IMiCloseRange");
        if (callback != null) {
            data.writeStrongBinder(callback);
        } else {
            data.writeByteArray(bytes);
        }
        binder.transact(code, data, reply, 0);
        reply.readException();
        return reply.readInt();
    }

    /**
     * A client binds the close-range binder through the service with its descriptor as the action,
     * registers through it and hears what the service dispatches to every client (as UsbController
     * does when a tag is plugged in). A scan needs the UWB system service, which this host lacks, so
     * the request reports -1.
     */
    @Test
    public void boundClientRegistersAndHearsDispatchedEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.init(app);
        IBinder service = Robolectric.buildService(MiConnectService.class).create().get()
                .onBind(new Intent("com.xiaomi.idm.uwb.IMiCloseRange"));
        Callback callback = new Callback();

        assertEquals(0, transact(service, 1, callback, null));
        byte[] plugged = MiCloseRange.CallbackMessage.newBuilder().setName("onTagPluggedIn").build().toByteArray();
        MiCloseRangeService.getInstance(app).dispatchData((byte) -1, plugged, 3);
        shadowOf(CloseRangeThread.obtainLooper()).idle();

        assertEquals(1, callback.heard.size());
        MiCloseRange.UwbResult result = MiCloseRange.UwbResult.parseFrom(callback.heard.get(0));
        assertEquals(3, result.getDataType());
        assertEquals("onTagPluggedIn", MiCloseRange.CallbackMessage.parseFrom(result.getData()).getName());

        byte[] scan = MiCloseRange.UwbCommand.newBuilder().setCommandName("startScan")
                .setCommandBytes(UwbCommand.StartScan.newBuilder().setDeviceRole(1).build().toByteString())
                .build().toByteArray();
        assertEquals(-1, transact(service, 2, null, scan));
    }

    /** A ranging status the UWB adapter reports for a tag reaches the clients with the tag's two-byte address. */
    @Test
    public void rangingStatusCarriesTheTagAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.init(app);
        IBinder service = Robolectric.buildService(MiConnectService.class).create().get()
                .onBind(new Intent("com.xiaomi.idm.uwb.IMiCloseRange"));
        Callback callback = new Callback();
        assertEquals(0, transact(service, 1, callback, null));

        MiCloseRangeService.getInstance(app).new UwbEventCallback().onRangingStatus((short) 0x1234, 1);
        shadowOf(CloseRangeThread.obtainLooper()).idle();

        assertEquals(1, callback.heard.size());
        MiCloseRange.UwbCommandResult status = MiCloseRange.UwbCommandResult.parseFrom(
                MiCloseRange.UwbResult.parseFrom(callback.heard.get(0)).getData());
        assertEquals("onConnectionStatus", status.getName());
        assertArrayEquals(new byte[] {0x12, 0x34}, status.getUwbAddressBytes().toByteArray());
    }

    /** A client hands the service both server security keys; once they are stored the result reports success. */
    @Test
    public void storedServerSecurityKeysReportSuccess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.init(app);
        IBinder service = Robolectric.buildService(MiConnectService.class).create().get()
                .onBind(new Intent("com.xiaomi.idm.uwb.IMiCloseRange"));
        Callback callback = new Callback();
        assertEquals(0, transact(service, 1, callback, null));

        byte[] keys = MiCloseRange.UwbCommand.newBuilder().setCommandName("setServerSecurityKey")
                .setCommandBytes(UwbCommand.SetServerSecurityKey.newBuilder().setMemoryKey("00112233")
                        .setStrangeKey("44556677").build().toByteString())
                .build().toByteArray();
        assertEquals(0, transact(service, 2, null, keys));
        shadowOf(CloseRangeThread.obtainLooper()).idle();

        MiCloseRange.UwbCommandResult result = MiCloseRange.UwbCommandResult.parseFrom(
                MiCloseRange.UwbResult.parseFrom(callback.heard.get(0)).getData());
        assertEquals("onSetServerSecurityKey", result.getName());
        assertEquals(0, result.getStatus());
    }
}
