/*
 * Serves the close-range UWB binder interface to client apps and relays UWB adapter events back to
 * them. A client calls registerCallback, which stores its callback keyed by the calling package
 * under LOCK. UwbEventCallback turns scan results, received frames and status changes into
 * protobuf bytes and passes them to dispatchData. dispatchData wraps them in a UwbResult and picks
 * recipients from a snapshot of the records, either all of them or those whose package level
 * matches a destination byte. It then posts one message per recipient to CallbackEventHandler,
 * which delivers them on the shared close-range thread.
 */
package com.xiaomi.mi_connect_service;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.protobuf.ByteString;
import com.xiaomi.idm.uwb.constant.UwbResultCode;
import com.xiaomi.idm.uwb.proto.MiCloseRange;
import com.xiaomi.idm.uwb.proto.UwbData;
import com.xiaomi.mi_connect_service.uwbController.measurement.MiUwbMeasureResult;

import app.uwb.task.RangingCallback;
import app.uwb.task.UwbAdapterManager;
import app.uwb.closerange.CloseRangeCallback;
import app.uwb.closerange.UwbCloseRangeStub;
import app.ble3.Logger2;
import app.ble3.DeviceConstants;
import app.ble3.PackageUtil2;
import app.ble3.SystemPropertyUtil;
import uwb2.UwbFrame;
import uwb3.HexUtil;
import uwb.measure.UwbMeasure;
import app.uwb.prefs.UwbKeyStore;
import text.StringFormatter;
import app.uwb.usb.SmartHomePackages;
import app.uwb.usb.UsbController;
import app.uwb.usb.UwbCommandMap;
import app.uwb.usb.UwbDeviceManager;
import app.uwb.usb.UwbUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.util.encoders.Hex;

/**
 * 大Binder IM IDM UWB通用接口封装
 * 用于手机端调用UWB相应功能
 */
public final class MiCloseRangeService extends UwbCloseRangeStub {
    public static final String TAG = "UwbTemplate-"
            + MiCloseRangeService.class.getSimpleName();

    /**
     * Guards callbackRecords: registration changes the map under this lock, and dispatchData
     * copies it under the same lock before iterating.
     */
    public static final Object LOCK = new Object();

    /**
     * Pairs a client's callback with the package it registered from; registerCallback creates one
     * per package and only swaps the callback when the same package registers again.
     */
    public static final class CallbackRecord {

        public String packageName;

        public CloseRangeCallback callback;

        @Override
        public final String toString() {
            // Returns a fixed placeholder when either field is missing instead of printing nulls.
            if (callback == null || TextUtils.isEmpty(packageName)) {
                return "Record paramer is null.";
            }
            return "{" + "callback=" + callback + " serviceBitmaps=" + packageName + "}";
        }
    }

    public final Context context;

    public static volatile MiCloseRangeService instance = null;

    /**
     * Keyed by calling package name, so each package holds at most one callback at a time.
     */
    public final HashMap<String, CallbackRecord> callbackRecords;

    public final UsbController usbChannelManager;

    public final UwbFrame.FrameParser fileProtocolParser = new UwbFrame.FrameParser();

    public String packageName;

    public final CallbackEventHandler handler;

    /**
     * Synchronized so concurrent first calls build one instance; the application context is kept
     * rather than the caller's context.
     */
    public static synchronized MiCloseRangeService getInstance(Context context) {
        if (instance == null) {
            instance = new MiCloseRangeService(context.getApplicationContext());
        }
        return instance;
    }

    public UwbAdapterManager uwbDevice;

    public MiCloseRangeService(Context context) {
        // Attaches this stub under its interface descriptor so in-process callers that query the
        // binder get this object directly.
        this.attachInterface(this, "com.xiaomi.idm.uwb.IMiCloseRange");

        this.callbackRecords = new HashMap<>(5);
        UwbEventCallback eventCallback = new UwbEventCallback();

        if (context == null) {
            throw new RuntimeException("init MiCloseRangeBinder error, check it.");
        } else {
            this.context = context;
        }

        // Every delivery goes through the single close-range looper, so reports run one at a time
        // in the order they were posted.
        this.handler = new CallbackEventHandler(CloseRangeThread.obtainLooper());
        this.usbChannelManager = UsbController.getInstance();

        // The adapter is only created and hooked to the event callback when uwbMode is 1;
        // otherwise uwbDevice stays null and no adapter events arrive through it.
        if (DeviceConstants.uwbMode == 1) {
            this.uwbDevice = UwbAdapterManager.getInstance(context, 1);
            if (uwbDevice != null) {
                uwbDevice.registerCallback(eventCallback);
            }
        }
    }

    /**
     * Serializes the device manager's addresses into a TagConnections message; any exception is
     * logged and the result is null, whereas getTagInfoBytes returns an empty array on failure.
     */
    public static byte[] getConnectedDevices() {
        try {
            UwbData.TagConnections.Builder builder = UwbData.TagConnections.newBuilder();
            builder.addAllUwbAddress(UwbDeviceManager.Holder.INSTANCE.getUwbDeviceAddresses());
            return builder.build().toByteArray();
        } catch (Exception e) {
            Logger2.i(TAG, ExceptionMessageUtil.appendExceptionMessage(e,
                    new StringBuilder("getConnectDevice error : ")));
        }
        return null;
    }

    /**
     * Big-endian, ByteBuffer's default order: 0x1234 yields {0x12, 0x34}.
     */
    public static byte[] shortToBytes(short s) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.putShort(s);
        return buffer.array();
    }

    /**
     * Registers the calling app's callback and returns 0, or -1 when the caller's package cannot
     * be resolved or the callback is null; it must run inside the incoming binder call so the
     * caller identity refers to the client.
     */
    public final int registerCallback(CloseRangeCallback callback) throws RemoteException {
        String packageName = getBinderPackageName();

        //处理客户端死亡
        if (TextUtils.isEmpty(packageName)) {
            Logger2.e(TAG, "setBinderCallbackMonitor packageName error");
        } else {
            if (callback != null) {
                try {
                    // The death recipient is linked before the validity checks below and before
                    // the record is stored; a failed link is only logged and registration
                    // continues.
                    callback.asBinder().linkToDeath(new BinderDeathRecipient(this,
                            packageName), 0);
                } catch (RemoteException e) {
                    Logger2.e(TAG, "setBinderCallbackMonitor RemoteException :" + e.getMessage());
                }
            } else {
                Logger2.i(TAG, "callback is null, not binder monitor");
            }
        }

        if (TextUtils.isEmpty(packageName)) {
            Logger2.e(TAG, "registerCallback error");
            return -1;
        }

        if (callback == null) {
            Logger2.e(TAG, "IMiCloseRangeCallback callback is null");
            return -1;
        }
        Logger2.w(TAG, "RegisterCallback key : " + packageName);
        // A repeat registration keeps the existing record and replaces its callback, so a package
        // never receives the same dispatch twice.
        synchronized (LOCK) {
            //add if not exists
            if (callbackRecords.containsKey(packageName)) {
                Logger2.e(TAG, "mCallbacks contain :" + packageName);
                callbackRecords.get(packageName).callback = callback;
            } else {
                CallbackRecord callbackRecord = new CallbackRecord();
                callbackRecord.callback = callback;
                callbackRecord.packageName = packageName;
                callbackRecords.put(packageName, callbackRecord);
            }
        }

        //UWB标签的USB通道已建立时上报milink
        ConcurrentHashMap<String, ?> channels = usbChannelManager.channels;
        // Message 2 goes to the controller handler only when a channel under either of these two
        // keys exists, the controller reports plugged and its handler is set; every other case
        // just logs.
        if (channels.size() > 0) {
            if (!channels.containsKey("10007-20520") && !channels.containsKey("10007-20521")) {
                Logger2.i(UsbController.TAG, "other usb channel.");
            } else if (usbChannelManager.plugged && usbChannelManager.controllerHandler != null) {
                Logger2.i(UsbController.TAG, "uwb tag channel already exist,report to milink");
                usbChannelManager.controllerHandler.sendEmptyMessage(2);
            } else {
                Logger2.w(UsbController.TAG, "creating usb channel,igore report.");
            }
        } else {
            Logger2.i(UsbController.TAG, "idm not has usb channel.");
        }

        Logger2.i(UwbUtils.TAG, "setUwbSupportValue value : 1");
        // Every successful registration writes 1 to this persistent system property; the early -1
        // returns skip it.
        SystemPropertyUtil.set("persist.idm.support.uwb.enable", String.valueOf(1));

        return 0;
    }

    /**
     * Packs the serialized result under the bundle key message, with the record as obj, and posts
     * it; delivery happens later on the close-range thread, and nothing is sent if the handler is
     * null.
     */
    public final void sendEventToCallback(CallbackRecord callbackRecord, byte[] buf) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("message", buf);

        Message message = Message.obtain();
        message.what = CallbackEventHandler.HANDLE_EVENT_REPORT;
        message.obj = callbackRecord;
        message.setData(bundle);

        if (handler == null) {
            Logger2.e(TAG, "miCloseRangeHandler : mHandler is null");
        } else {
            handler.sendMessage(message);
        }
    }

    /**
     * Delivers posted reports; messages with any what value other than HANDLE_EVENT_REPORT are
     * ignored.
     */
    public final class CallbackEventHandler extends Handler {

        private static final int HANDLE_EVENT_REPORT = 1;

        public CallbackEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(@NonNull Message msg) {
            if (msg == null) {
                Logger2.e(TAG, "handleMessage msg is null");
                return;
            }

            Object object = msg.obj;

            switch (msg.what) {
                case HANDLE_EVENT_REPORT:
                    // obj must be a CallbackRecord; anything else is logged and dropped.
                    if (object instanceof CallbackRecord) {
                        handleEventReport((CallbackRecord) object, msg);
                    } else {
                        Logger2.e(TAG, "object not instanceof Record");
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Skips records without a callback and callbacks whose binder has died; a RemoteException
         * during delivery is logged, not retried, and the record stays registered.
         */
        private void handleEventReport(CallbackRecord record, Message msg) {
            if (record == null || record.callback == null) {
                Logger2.e(TAG, "handleEventReport: record is error");
                return;
            }

            if (msg.getData() == null) {
                Logger2.e(TAG, "handleEventReport: msg is error");
                return;
            }
            try {
                if (!record.callback.asBinder().isBinderAlive()) {
                    Logger2.e(TAG, "record.callback error");
                    return;
                }
                Logger2.i(TAG, "handleEventReport pkg : " + record.packageName);
                record.callback.notifyCallback(msg.getData()
                        .getByteArray("message"));
            } catch (RemoteException ignore) {
                Logger2.e(TAG, "onEventReport get RemoteException");
            }
        }
    }

    /**
     * Resolves the package of the current binder caller from the calling uid and pid; outside a
     * binder transaction these identify this process itself. Returns null when no package is
     * found.
     */
    public final String getBinderPackageName() {
        int pid = Binder.getCallingPid();
        int uid = Binder.getCallingUid();

        String packageName = PackageUtil2.getPackageNameForUid(context.getApplicationContext(),
                uid, pid);
        if (packageName == null) {
            Logger2.e(TAG, "getBinderPackage(): no such package");
            return null;
        }

        return packageName;
    }

    /**
     * Wraps data in a UwbResult, setting dataType unless type is -1. destApp -1 (0xff) sends to
     * every registered record; any other value sends to records whose package level in
     * SmartHomePackages equals destApp. In this file type 0 carries scan results, 1 forwarded
     * payloads and 2 command results.
     */
    public final void dispatchData(byte destApp, byte[] data, int type) {
        MiCloseRange.UwbResult.Builder builder = MiCloseRange.UwbResult.newBuilder();
        if (type != -1) {
            builder.setDataType(type);
        }

        builder.setData(ByteString.copyFrom(data)).build();
        byte[] buf = builder.build().toByteArray();

        HashMap<String, CallbackRecord> records;
        // Delivery loops over this copy without holding LOCK, so registrations made while
        // dispatching do not change this round.
        synchronized (LOCK) {
            records = new HashMap<>(callbackRecords);
        }
        // Callers pass (byte) 0xff, which as a signed byte equals -1 and selects the
        // send-to-everyone path.
        if (destApp == -1) {
            Logger2.i(TAG, "dispense data to all other apk \uff1a " + records.size());
            if (records.size() > 0) {
                for (final CallbackRecord callbackRecord : records.values()) {
                    sendEventToCallback(callbackRecord, buf);
                }
            } else {
                Logger2.w(TAG, "not bind client.");
            }
        } else {
            Logger2.i(TAG, StringFormatter.formatByte(destApp, "dispense data to dest app :"));

            ArrayList<String> packNameList = new ArrayList<>();
            HashMap<String, Integer> packageLevel = SmartHomePackages.packageLevels;

            // Levels are compared with the signed byte, so destApp 0x05 matches level 5; several
            // packages may share a level, and each matching package that has a record gets its own
            // copy.
            if (packageLevel.size() > 0) {
                for (HashMap.Entry<String, Integer> entry : packageLevel.entrySet()) {
                    String key = entry.getKey();
                    Integer val = entry.getValue();
                    if (val == destApp) {
                        packNameList.add(key);
                    }
                }
            }

            // If no package is listed at that level, the result is logged and nothing is sent,
            // even when clients are registered.
            if (packNameList.size() == 0) {
                Logger2.e(TAG, "error: not register in UwbAppList");
                return;
            }

            for (int index = 0; index < packNameList.size(); index++) {
                String packName = packNameList.get(index);
                if (records.size() > 0) {
                    for (final CallbackRecord callbackRecord : records.values()) {
                        if (callbackRecord.packageName.equals(packName)) {
                            Logger2.i(TAG, "onTransportEvent destPackage : "
                                    + callbackRecord.packageName);
                            sendEventToCallback(callbackRecord, buf);
                        }
                    }
                } else {
                    Logger2.w(TAG, "not bind client.");
                }
            }
        }
    }

    /**
     * Reads the stored tag did, model and version into a TagInfo message; any exception yields an
     * empty array.
     */
    public static byte[] getTagInfoBytes() {
        try {
            Logger2.i(TAG, "getTagInfo");

            UwbData.TagInfo.Builder builder = UwbData.TagInfo.newBuilder();
            builder.setDid(UwbKeyStore.getStore().getString("uwb_tag_did"));
            builder.setMod(UwbKeyStore.getStore().getString("uwb_mod"));
            builder.setVersion(UwbKeyStore.getStore().getString("uwb_tag_version"));

            return builder.build().toByteArray();
        } catch (Exception e) {
            Logger2.e(TAG, ExceptionMessageUtil.appendExceptionMessage(e,
                    new StringBuilder("getTagInfo Exception : ")));
        }
        return new byte[0];
    }

    /**
     * Receives adapter events, converts each into a protobuf message and hands it to dispatchData;
     * every handler here sends to all clients except onDataReceived, which routes by business
     * type.
     */
    public final class UwbEventCallback implements RangingCallback {

        @Override
        public final void onMeasureResults(ArrayList measures) {
            byte[] data = null;
            int type = 0;

            if (measures == null || measures.size() == 0) {
                data = MiCloseRange.UwbCommandResult.newBuilder()
                        .setName("onScanStatus")
                        .setStatus(UwbResultCode.DEVICE_NOT_FOUND.getCode())
                        .build().toByteString().toByteArray();
                type = 2;
            } else if (measures.size() != 0) {
                MiCloseRange.OnScanning.Builder scanningBuilder = MiCloseRange.OnScanning.newBuilder();
                for (UwbMeasure miUwbMeasureMent : (ArrayList<UwbMeasure>) measures) {
                    Logger2.i(TAG, "onRangingResultChanged, miUwbMeasureMent is not null"
                            + miUwbMeasureMent);

                    Logger2.i(TAG, " uwb address is " + HexUtil.shortToHex(miUwbMeasureMent
                            .result.shortAddress) + " Tvaccount "
                            + HexUtil.bytesToHex(miUwbMeasureMent.tvAccountInfo) + " TvMacInfo "
                            + HexUtil.bytesToHex(miUwbMeasureMent.tvMacInfo));
                    ByteString getMac = ByteString.copyFrom(shortToBytes(miUwbMeasureMent.mac));
                    ByteString getTvAccountInfo = ByteString.copyFrom(miUwbMeasureMent.tvAccountInfo);
                    ByteString getTvMac = ByteString.copyFrom(miUwbMeasureMent.tvAccountInfo);
                    byte[] srcMacAddress = shortToBytes(miUwbMeasureMent.mac);
                    Log.d(TAG, "onRangingResultChanged: miUwbMeasureMent.getMac() uwb address is "
                            + HexUtil.shortToHex(miUwbMeasureMent.result.shortAddress)
                            + miUwbMeasureMent.mac + " getSrcMacAddress"
                            + "(miUwbMeasureMent.getMac()) "
                            + HexUtil.bytesToHex(srcMacAddress) + " ByteString.copyFrom"
                            + "(getSrcMacAddress(miUwbMeasureMent.getMac()))" + getMac.toString()
                            + " getMac byte " + HexUtil.bytesToHex(getMac.toByteArray())
                            + "getTvAccountInfo" + HexUtil.bytesToHex(getTvAccountInfo.toByteArray())
                            + getTvAccountInfo.toString()
                            + "getTvMac" + HexUtil.bytesToHex(getTvMac.toByteArray())
                            + getTvMac.toString());
                    UwbMeasure.TagStateFlags tagStateFlags = miUwbMeasureMent.tagState;
                    UwbData.TagState tagState = UwbData.TagState.newBuilder()
                            .setHid(tagStateFlags.hid)
                            .setPower(tagStateFlags.power)
                            .setTvAccountInfo(ByteString.copyFrom(miUwbMeasureMent.tvAccountInfo))
                            .setUsb(tagStateFlags.usb)
                            .setTvMode(tagStateFlags.tvMode)
                            .setMiLinkSupport(tagStateFlags.miLinkSupport)
                            .setTvMode(tagStateFlags.tvMode)
                            .setAssociationStatus(tagStateFlags.associationStatus)
                            .setIdmSupport(tagStateFlags.idmSupport)
                            .setShutDown(tagStateFlags.shutdown)
                            .setTvAuthorization(tagStateFlags.tvAuthorization)
                            .setTvScreenOff(tagStateFlags.tvScreenOff).build();

                    UwbMeasure.DeviceStateFlags deviceStateFlags = miUwbMeasureMent.deviceState;
                    UwbData.DeviceState deviceState = UwbData.DeviceState.newBuilder()
                            .setAuthorization(deviceStateFlags.authorization)
                            .setBinding(deviceStateFlags.binding)
                            .setIdmSupport(deviceStateFlags.idmSupport)
                            .setMiLinkSupport(deviceStateFlags.miLinkSupport)
                            .setOccupied(deviceStateFlags.occupied)
                            .setReset(deviceStateFlags.reset)
                            .setTvPlazaMode(deviceStateFlags.tvPlazaMode)
                            .setTvScreenOff(deviceStateFlags.tvScreenOff)
                            .build();

                    MiUwbMeasureResult measureResult = miUwbMeasureMent.result;
                    // uwbAddress is set twice, and the builder keeps the later value: the hex of
                    // the big-endian short address, e.g. 0x1A2B is written from bytes {0x1A,
                    // 0x2B}. The (int) casts on the angles drop any fraction, e.g. 12.7 becomes
                    // 12.
                    scanningBuilder.addMeasurementData(
                            UwbData.MeasurementData.newBuilder()
                                    .setUwbAddress(String.valueOf(measureResult.shortAddress))
                                    .setAccountInfo(ByteString.copyFrom(miUwbMeasureMent.accountInfo))
                                    .setAltitudeAoa((int) measureResult.altitudeAoa)
                                    .setAzimuthAoa((int) measureResult.azimuthAoa)
                                    .setDistance(measureResult.distance)
                                    .setDeviceType(miUwbMeasureMent.deviceType)
                                    .setIdmIdHash(ByteString.copyFrom(miUwbMeasureMent.idmInfo))
                                    .setUwbAddress(HexUtil.bytesToHex(shortToBytes(measureResult.shortAddress)))
                                    .setTvMacInfo(ByteString.copyFrom(miUwbMeasureMent.tvMacInfo))
                                    .setMacAddress(ByteString.copyFrom(shortToBytes(miUwbMeasureMent.mac)))
                                    .setPid(miUwbMeasureMent.pid)
                                    .setDidInfo(ByteString.copyFrom(miUwbMeasureMent.didInfo))
                                    .setBleAddress(miUwbMeasureMent.measureMentDevice.toString())
                                    .setTagState(tagState)
                                    .setDeviceState(deviceState)
                                    .build());
                }
                data = scanningBuilder.build().toByteString().toByteArray();
                type = 0;
            }

            dispatchData((byte) 0xff, data, type);
        }

        @Override
        public final void onDataReceived(short address, byte[] dataValue) {
            byte[] data;
            int flag;
            if (dataValue == null) {
                return;
            }
            Logger2.i(TAG, "onReceiveData: " + Hex.toHexString(dataValue));

            UwbFrame uwbFrame = new UwbFrame.FrameParser().parseUwbFileProtocol(dataValue, true);
            if (uwbFrame == null) {
                Logger2.i(TAG, "parseUwbFileProtocol error by dataValue");
                return;
            }

            byte command = uwbFrame.command;
            // 已注册的命令且头部标记为IDM业务时由本地处理，不分发给其他应用
            if (UwbCommandMap.commandHandlers.containsKey((int) command)
                    && uwbFrame.idmHeader[2] == 1) {
                Logger2.i(TAG, "not need dispense to others app, it is idm bussiness");

                // The local handler receives the adapter, the parsed frame, the sender address and
                // true; the adapter is null when uwbMode is not 1. A registered command with any
                // other idmHeader[2] value falls to the forwarding branch.
                UwbAdapterManager manager = MiCloseRangeService.this.uwbDevice;
                UwbCommandMap.commandHandlers.get((int) command).handle(manager, uwbFrame, address, true);
            } else {
                // businessType is idmHeader[1..2], so idmHeader must hold at least three bytes;
                // its second byte, idmHeader[2], becomes the destination level in dispatchData.
                byte[] businessType = new byte[2];
                System.arraycopy(uwbFrame.idmHeader, (byte) 0x01, businessType, 0, 2);

                byte[] commands = uwbFrame.commands;

                // Payload layout is the two business-type bytes, the command byte, then the
                // command body, e.g. header bytes 0x00 0x05, command 0x10 and body {0xAA} give
                // {0x00, 0x05, 0x10, 0xAA}, routed to level 5.
                ByteBuffer buffer = ByteBuffer.allocate(commands.length + 3);
                buffer.put(businessType);
                buffer.put(command);
                buffer.put(commands);

                MiCloseRange.PayLoad.Builder builder = MiCloseRange.PayLoad.newBuilder();
                // flag is 1 for frames marked needEncrypt and 2 otherwise.
                builder.setData(ByteString.copyFrom(buffer.array()))
                        .setFlag(uwbFrame.needEncrypt ? (byte) 0x01 : (byte) 0x02)
                        .setUwbAddress(Hex.toHexString(uwbFrame.address));

                data = builder.build().toByteArray();
                flag = 1;

                MiCloseRangeService.this.dispatchData(
                        businessType[1],
                        data,
                        flag);
            }
        }

        @Override
        public final void onRangingError(short address, int status) {
            Logger2.i(TAG, StringFormatter.format(address, status,
                    " onSwitchSession, desAdd ", ", status:"));

            ByteBuffer buffer = ByteBuffer.allocate(2);
            buffer.putShort(address);
            // flip resets the position to 0 so ByteString.copyFrom reads the two written bytes;
            // without it the remaining count is 0 and the address would be empty.
            buffer.flip();

            byte[] data = MiCloseRange.UwbCommandResult.newBuilder()
                    .setName("onSwitchCommunicationType")
                    .setStatus(status)
                    .setUwbAddressBytes(ByteString.copyFrom(buffer))
                    .build().toByteString().toByteArray();
            MiCloseRangeService.this
                    .dispatchData((byte) 0xff, data, 2);
        }

        @Override
        public final void onSessionState(int status) {
            Logger2.i(TAG, "onAdapterStatus ");

            byte[] data = MiCloseRange.UwbCommandResult.newBuilder()
                    .setName("onScanStatus")
                    .setStatus(status).build().toByteString().toByteArray();

            MiCloseRangeService.this.dispatchData((byte) 0xff,
                    data,
                    2);
        }

        @Override
        public final void onRangingStatus(short address, int status) {
            Logger2.i(TAG, StringFormatter.format(address, status,
                    " onConnectionStatus, desAdd ", ", status:"));

            ByteBuffer buffer = ByteBuffer.allocate(2);
            buffer.putShort(address);
            buffer.flip();

            Logger2.i(TAG, StringFormatter.format(address, status,
                    " onConnectionStatus, desAdd ", ", connectStatus:"));

            byte[] data = MiCloseRange
                    .UwbCommandResult
                    .newBuilder()
                    .setName("onConnectionStatus")
                    .setUwbAddressBytes(ByteString.copyFrom(buffer))
                    .setStatus(status)
                    .build().toByteString().toByteArray();

            MiCloseRangeService.this
                    .dispatchData((byte) 0xff, data, 2);
        }
    }
}
