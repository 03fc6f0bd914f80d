package com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble;

import static org.junit.Assert.assertArrayEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The UWB wake-up advertisement handed across processes as a parcel. */
@RunWith(RobolectricTestRunner.class)
public class UwbWakeUpAdvDataTest {
    @Test
    public void parceledAdvertKeepsItsSourceAddress() {
        UwbWakeUpAdvData sent = new UwbWakeUpAdvData(new int[]{1}, Collections.singletonList(new byte[]{1}),
                new byte[]{1, 2, 3, 4}, new byte[]{5, 6}, new byte[]{7, 8}, null, new byte[]{9}, new byte[]{0x12, 0x34});
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        UwbWakeUpAdvData received = UwbWakeUpAdvData.CREATOR.createFromParcel(parcel);

        byte[] advert = received.generateAdvData(received, false).get(0).getManufacturerSpecificData().get(911);
        assertArrayEquals(new byte[]{0x12, 0x34}, Arrays.copyOfRange(advert, advert.length - 2, advert.length));
    }
}
