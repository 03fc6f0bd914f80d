/*
 * Implements IDMAdapter on top of the static DMClient API. init registers a DeviceListAdapter that
 * wraps this object, then initialises DMClient with a device type read from DeviceModule and a
 * region mapped from an int. Device lists come back through notifyDeviceList and are handed to the
 * current DeviceUpdateListener via ExecutorHelper. deleteDevice, getDeviceList, updateDevice and
 * uninit forward directly to DMClient.
 */
package com.xiaomi.continuity.identity.account;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.identity.device.DeviceModule;
import com.xiaomi.continuity.netbus.DeviceType;
import com.xiaomi.continuity.netbus.utils.ExecutorHelper;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.dm.DMClient;
import com.xiaomi.dm.log.Logger;

public class DMAdapter implements IDMAdapter {
    public final static String TAG = "NetBusAccount-DMAdapter";
    private final Context mContext;
    private DeviceUpdateListener mListener;

    public DMAdapter(@NonNull Context context) {
        this.mContext = context;
    }

    /**
     * Maps a RegionType int onto DMClient.Region. Only INDIA, RUSSIA, EUROPE and SINGAPORE have a
     * counterpart; every other RegionType yields UNKNOWN.
     */
    private DMClient.Region toDMRegion(int region) {
        return switch (RegionType.valueOf(region)) {
            case INDIA -> DMClient.Region.INDIA;
            case RUSSIA -> DMClient.Region.RUSSIA;
            case EUROPE -> DMClient.Region.EUROPE;
            case SINGAPORE -> DMClient.Region.SINGAPORE;
            default -> DMClient.Region.UNKNOWN;
        };
    }

    /**
     * Same pattern for devices: PHONE, PAD, TV and SOUND map across, and any other DeviceType
     * becomes UNKNOWN.
     */
    private DMClient.DeviceType toDMDeviceType(int type) {
        return switch (DeviceType.valueOf(type)) {
            case PHONE -> DMClient.DeviceType.PHONE;
            case PAD -> DMClient.DeviceType.PAD;
            case TV -> DMClient.DeviceType.TV;
            case SOUND -> DMClient.DeviceType.SOUND;
            default -> DMClient.DeviceType.UNKNOWN;
        };
    }

    private void onHandleDeviceList(String list) {
        Log.v(TAG, "onHandleDeviceList: " + list);
        // Read once into a local, so the null check and the posted lambda use the same listener
        // even if setDeviceUpdateListener runs meanwhile.
        var listener = mListener;
        if (listener != null) {
            ExecutorHelper.post(() -> listener.onDeviceUpdated(list));
        }
    }

    /**
     * Static package-level entry that routes a device list string to the given adapter's
     * onHandleDeviceList.
     */
    static void notifyDeviceList(DMAdapter adapter, String list) {
        adapter.onHandleDeviceList(list);
    }

    @Override
    public String deleteDevice() {
        return DMClient.deleteDevice();
    }

    @Override
    public String getDeviceList() {
        return DMClient.getDeviceList();
    }

    @Override
    public String getOnlineDevices() {
        return "";
    }

    @Override
    public void init(@NonNull String appId, int region, int option) {
        Logger.setLevel(3);
        // The list handler is registered before DMClient.init runs. The device type is read from
        // DeviceModule at this moment rather than passed in by the caller.
        DMClient.registerDeviceListHandler(new DeviceListAdapter(this));

        DMClient.init(mContext, appId,
                toDMDeviceType(DeviceModule.getInstance(mContext).getDeviceType()), DMClient.BizCode.LYRA,
                toDMRegion(region), option);
    }

    @Override
    public String sendCloudMessage(@NonNull byte[] body) {
        return "";
    }

    @Override
    public void setDMChannelListener(@Nullable DMChannelListener listener) {

    }

    @Override
    public void setDeviceUpdateListener(@Nullable DeviceUpdateListener listener) {
        mListener = listener;
    }

    @Override
    public void uninit() {
        DMClient.destroy();
    }

    @Override
    public String updateDevice(String info, int cmd) {
        return DMClient.updateDeviceInfo(info, cmd);
    }
}
