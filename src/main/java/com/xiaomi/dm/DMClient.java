package com.xiaomi.dm;

import android.content.Context;

import androidx.annotation.NonNull;

import com.xiaomi.dm.handler.DeviceListHandler;

/**
 * DM Client
 */
public final class DMClient {
    /**
     * getValue is sent to the gateway as the device type, so these numbers must stay fixed. Only
     * PHONE and PAD enable FCM, and only TV derives its did from the MAC.
     */
    public enum DeviceType {
        UNKNOWN(0),
        PHONE(1),
        PAD(2),
        TV(3),
        SOUND(5),
        MI_AUTOMOTIVE(8);

        private int value;

        DeviceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * UNKNOWN makes init fail. The other values are passed to DmGatewayClient.configure.
     */
    public enum Region {
        UNKNOWN(-1),
        SINGAPORE(10),
        EUROPE(20),
        RUSSIA(30),
        INDIA(40);

        private int value;

        Region(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * getCode is sent as bizCode in every request.
     */
    public enum BizCode {
        LYRA(1);

        private int code;

        BizCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * init
     *
     * @param context     application context
     * @param lyraDid     lyra did
     * @param deviceType  device type
     * @param bizCode     biz code
     * @param region      region code
     */
    public static void init(@NonNull Context context, @NonNull String lyraDid, @NonNull DeviceType deviceType, @NonNull BizCode bizCode, @NonNull Region region) {
        // default pull upper limit is 5
        DMClient.init(context, lyraDid, deviceType, bizCode, region, 5);
    }

    /**
     * init
     *
     * @param context         application context
     * @param lyraDid         lyra did
     * @param deviceType      device type
     * @param bizCode         biz code
     * @param region          region code
     * @param pullUpperLimit  pull upper limit
     */
    public static void init(@NonNull Context context, @NonNull String lyraDid, @NonNull DeviceType deviceType, @NonNull BizCode bizCode, @NonNull Region region, @NonNull int pullUpperLimit) {
        // Ignored while already initialized. A failed init can be repeated.
        Account.getInstance().init(context, lyraDid, deviceType, bizCode, region, pullUpperLimit);
    }

    /**
     * update device info
     *
     * @param deviceInfo    device info
     * @return result
     */
    public static String updateDeviceInfo(@NonNull String deviceInfo) {
        // default push policy is 0
        return updateDeviceInfo(deviceInfo, 0);
    }

    /**
     * update device info
     *
     * @param deviceInfo    device info
     * @param pushPolicy    push policy
     * @return result
     */
    public static String updateDeviceInfo(@NonNull String deviceInfo, int pushPolicy) {
        // Returns gateway JSON or an error JSON, and blocks on token and did lookup.
        return Account.getInstance().updateDeviceInfo(deviceInfo, pushPolicy);
    }

    /**
     * delete device
     *
     * @return result
     */
    public static String deleteDevice() {
        return Account.getInstance().deleteDevice();
    }

    /**
     * destroy
     */
    public static void destroy() {
        // After this, init may be called again.
        Account.getInstance().destroy();
    }

    /**
     * get device list
     *
     * @return device list
     */
    public static String getDeviceList() {
        // Synchronous and blocking. The registered DeviceListHandler is not called on this path.
        return Account.getInstance().pullDeviceList();
    }

    /**
     * register device list handler
     *
     * @param handler device list handler, handle pull result
     */
    public static void registerDeviceListHandler(@NonNull DeviceListHandler handler) {
        // The handler is called only from the background pull, with the result part of the reply.
        Account.getInstance().registerDeviceListHandler(handler);
    }
}
