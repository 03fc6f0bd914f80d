package com.xiaomi.mi_connect_service.identity.dbm;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import device.VerifiedDeviceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerifiedDeviceDataBaseTest {

    private static VerifiedDeviceData device(byte account, byte id, int status) {
        VerifiedDeviceData data = new VerifiedDeviceData();
        data.accountHash = new byte[]{account, 1};
        data.idHash = new byte[]{id, 2};
        data.endpointIdHash = new byte[]{id, 3};
        data.verifiedStatus = status;
        return data;
    }

    @Test
    public void verifiedDeviceIsStoredAndFoundByItsHashes() throws Exception {
        VerifiedDeviceDataDao dao =
                VerifiedDeviceDataBase.getInstance(RuntimeEnvironment.getApplication()).getVerifiedDeviceDataDao();
        List<VerifiedDeviceData> found = new ArrayList<>();
        List<VerifiedDeviceData> all = new ArrayList<>();
        // Room refuses queries on the main thread.
        Thread worker = new Thread(() -> {
            dao.insert(device((byte) 7, (byte) 8, 1), device((byte) 7, (byte) 9, 2));
            found.addAll(dao.getVerifiedDeviceData(new byte[]{7, 1}, new byte[]{9, 2}));
            all.addAll(dao.getAllVerifiedDeviceDatas());
        });
        worker.start();
        worker.join();

        assertEquals(2, all.size());
        assertEquals(1, found.size());
        assertEquals(2, found.get(0).verifiedStatus);
        assertEquals(9, found.get(0).endpointIdHash[0]);
    }
}
