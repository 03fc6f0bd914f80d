/*
 * Accepts an invite over Bluetooth: setListener loads the invite letter, result callback and peer
 * EndPoint for a target, and open turns the letter's Bluetooth address into a remote device on
 * that EndPoint and queues an INVITE_TIMEOUT message. InviteHandler handles that message by asking
 * the peer's governor for a connection status, then either writes this device's serialized
 * CommonInfo to the peer and reports success, or reports an error. After a successful write it
 * arms INVITE_TIMEOUT_DETECTION and sets inviting; setName4 disarms it when the expected address
 * connects, and otherwise the handler aborts the invitation. readValue ends the exchange on the
 * handler thread and reports failure or timeout. The fields are state shared between these calls,
 * so setListener must run before open, and timeoutHandler must be set for any message to flow.
 */
package app.invite;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.ble3.BtAddressProvider;
import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.ble3.MacAddressUtil;
import app.callback2.ConnectionCallback;

import channel.Channel;

import com.google.protobuf.ByteString;

import com.ixleria.wifi.aware.StringAppendHelper;

import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.ConnUuids;
import com.xiaomi.mi_connect_service.proto.DeviceInfoProto;
import com.xiaomi.mi_connect_service.util.IDMException;

import com.xiaomi.wearable.wear.api.DataParser;

import devicestore.InviteManager;
import devicestore.InviteTarget;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class BluetoothInviteAccepter implements Channel {
    /**
     * Despite its name, this message starts the connect step; open sends it at once, with no
     * delay.
     */
    private static final int INVITE_TIMEOUT = 8888;
    /**
     * Sent with a delay after a successful write; if it is handled before setName4 removes it, the
     * invitation is aborted.
     */
    private static final int INVITE_TIMEOUT_DETECTION = 8889;
    /**
     * Delay of 5000 ms, used for deviceType 8 and for any type other than 3.
     */
    private static final int INVITE_TIMEOUT_DURATION_A54 = 5 * 1000;
    /**
     * Delay of 10000 ms, used only for deviceType 3.
     */
    private static final int INVITE_TIMEOUT_DURATION_FLASHTECH = 10 * 1000;
    public static final int DEFAULT_TYPE = 0;
    public MiConnectService connectService;
    public InviteHandler timeoutHandler;
    public ConnectionCallback resultCallback;
    public InviteManager.InviteQueryAccessor connector;
    public boolean inviting;
    public DeviceInfoProto.InviteLetter inviteLetter;
    public EndPoint endPoint;
    /**
     * Last status returned by the governor's processResult, with -1 meaning none or already
     * handled; readValue acts only on 0 and then resets it to -1.
     */
    public int connectStatus = -1;
    /**
     * Passed as the first argument of every result callback; the shown code never assigns it, so
     * it stays 0 unless set from outside.
     */
    public int inviteType;

    /**
     * Reports one invite outcome through resultCallback, and does nothing if the callback or
     * invite letter is missing. The id hash string's UTF-8 bytes go through
     * EndPointIds.fromIdHash, or 0 is used when the string is empty. The peer address and the
     * letter's device type go into a JSON string, and if a put fails the callback still runs with
     * whatever keys were added.
     */
    public static void notifyInviteResult(BluetoothInviteAccepter channel, int code, EndPoint endPoint) {
        if (channel.resultCallback == null || channel.inviteLetter == null) {
            Logger2.warn("b", "onInviteCallback parameter is invalid");
            return;
        }
        Logger2.debug("b", "onInviteCallback code value : {" + code + "}");
        String idHashStr = channel.inviteLetter.getIdHash();
        int idHashHex = !TextUtils.isEmpty(idHashStr) ? EndPointIds.fromIdHash(idHashStr.getBytes(StandardCharsets.UTF_8))
                : 0;
        JSONObject appEndPointInfo = new JSONObject();
        try {
            appEndPointInfo.put("bdAddr", endPoint.physicalBtAddr);
            appEndPointInfo.put("deviceType", channel.inviteLetter.getDeviceType());
        } catch (JSONException exception) {
            Logger2.warn("b", "appEndPointInfo put bt_addr error :" + exception.getMessage());
        }
        Logger2.verbose("b", "appEndPointInfo conntent : " + appEndPointInfo.toString());
        channel.resultCallback.onResult(channel.inviteType, idHashHex, appEndPointInfo.toString(), 1, null, code);
    }

    @Override
    public final void open() {
        if (inviteLetter == null || endPoint == null) {
            Logger2.warn("b", "acceptStart parameter error");
            return;
        }
        byte[] rfAddressArrays = inviteLetter.getBtAddr().toByteArray();
        if (rfAddressArrays == null) {
            Logger2.warn("b", "acceptStart rfAddressArrays error");
            return;
        }
        // Any address that formats to null or empty ends the accept before the EndPoint is
        // touched.
        String rfAddressStr = MacAddressUtil.formatMacAddress(rfAddressArrays);
        if (TextUtils.isEmpty(rfAddressStr)) {
            Logger2.warn("b", "acceptStart rfAddressStr error");
            return;
        }

        Logger2.debug("b", "acceptStart rfAddressStr value : {" + DataParser.lastSixChars(rfAddressStr) + "}");
        // getRemoteDevice throws IllegalArgumentException for a string that is not a valid
        // Bluetooth address, so the formatted address must be colon-separated upper-case hex.
        BluetoothDevice rfBluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(rfAddressStr);
        // Both values are stored on the shared EndPoint; notifyInviteResult and setName4 later
        // read physicalBtAddr from it.
        endPoint.physicalBtAddr = rfAddressStr;
        endPoint.bleDevice = rfBluetoothDevice;
        // Without a handler, no connect step runs and no result is ever reported.
        if (timeoutHandler != null) {
            Message msg = this.timeoutHandler.obtainMessage();
            msg.obj = this.endPoint;
            msg.what = INVITE_TIMEOUT;
            msg.sendToTarget();
        }
    }

    @Override
    public final void setListener(InviteTarget inviteTarget) {
        Logger2.error("b", "registerReceiverObserver.");
        // Builds an inner InviteQueryAccessor of the target's manager for the target's query key;
        // its invite letter replaces the current one only when non-null, while its callback is
        // always taken.
        connector = inviteTarget.manager.new InviteQueryAccessor(inviteTarget.queryKey);
        DeviceInfoProto.InviteLetter code = connector.getInviteLetter();
        if (code != null) {
            inviteLetter = code;
        }

        resultCallback = connector.getCallback();
        InviteManager.InviteQueryAccessor accessor = connector;
        Object lock = inviteTarget.manager;
        InviteManager.InviteQueryForm queryForm = inviteTarget.manager.getAccessor(accessor.appId);
        // The EndPoint comes from the manager's query form for the accessor's appId; with no form
        // it becomes null, and open then stops early.
        endPoint = queryForm != null ? queryForm.endPoint : null;
    }

    @Override
    public final int readValue(final int reason) {
        // The work runs ahead of everything already queued on the handler, so a pending
        // INVITE_TIMEOUT is removed before it can start the connect step; timeoutHandler must be
        // non-null here.
        this.timeoutHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public final void run() {
                Logger2.debug("b", "connectstatus:" + connectStatus);
                BluetoothInviteAccepter.this.timeoutHandler.removeMessages(INVITE_TIMEOUT);
                // Only status 0 leads to estimateDistance on the governor, and the reset to -1
                // makes a second call skip it.
                if (BluetoothInviteAccepter.this.connectStatus == 0) {
                    endPoint.governor.estimateDistance(endPoint);
                    BluetoothInviteAccepter.this.connectStatus = -1;
                } else {
                    Logger2.error("b", "not disconnect, cause: not self-built");
                }

                // Reason 1 reports a connection failure and reason 2 an invite timeout; any other
                // reason sends no callback. The method returns 0 before the posted work runs.
                if (reason == 1) {
                    Logger2.error("b", "acceptEnd");
                    BluetoothInviteAccepter.notifyInviteResult(BluetoothInviteAccepter.this, ResultCode.SA_ERROR_CONNECTION_FAILED.getCode(), BluetoothInviteAccepter.this.endPoint);
                } else if (reason == 2) {
                    BluetoothInviteAccepter.notifyInviteResult(BluetoothInviteAccepter.this, ResultCode.INVITE_CONNECTION_TIMEOUT.getCode(), BluetoothInviteAccepter.this.endPoint);
                }
            }
        });
        return 0;
    }

    @Override
    public final void setName4(String btAddr) {
        Logger2.debug("b", "onInviteClientConnected enter");
        // Calls outside the window between a successful write and its detection timeout are
        // ignored.
        if (!inviting) {
            Logger2.debug("b", "onInviteClientConnected: not in inviting, ignore");
            return;
        }

        // For any non-null string this test holds; a null address takes the warning branch.
        if (btAddr instanceof String) {
            Logger2.debug("b", "onInviteClientConnected, btaddr:" + DataParser.lastSixChars(btAddr));
            // Matching ignores letter case, so aa:bb:cc:dd:ee:ff and AA:BB:CC:DD:EE:FF count as
            // the same address.
            if (endPoint.physicalBtAddr.equalsIgnoreCase(btAddr)) {
                Handler handler = timeoutHandler;
                // inviting is cleared only together with removing the detection message, so with
                // no handler the flag stays set.
                if (handler != null) {
                    Logger2.error("b", "btaddr compared, remove INVITE_TIMEOUT_DETECTION");
                    setInviting(false);
                    handler.removeMessages(INVITE_TIMEOUT_DETECTION);
                }
            }
        } else {
            Logger2.warn("b", "onInviteClientConnected obj not String, ignore");
        }
    }

    public final void setInviting(boolean inviting) {
        Logger2.debug("b", StringAppendHelper.appendBoolean("isInviting set:", inviting));
        this.inviting = inviting;
    }

    /**
     * Runs on the given looper and holds the app id used for the governor call, the App entry and
     * the abort code.
     */
    public final class InviteHandler extends Handler {
        public final int appId;

        public InviteHandler(int appId, Looper looper) {
            super(looper);
            this.appId = appId;
        }

        @Override
        public final void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case INVITE_TIMEOUT: {
                    Object obj = msg.obj;
                    if (obj == null) {
                        Logger2.warn("b", "Error: get msg obj null.");
                        break;
                    }
                    if (obj instanceof EndPoint) {
                        EndPoint device = (EndPoint) obj;
                        // The status is kept in connectStatus for readValue; only 0 or 1 go on to
                        // write common info, and any other value reports a connection error.
                        int status = device.governor.processResult(appId, device);
                        connectStatus = status;
                        MiConnectService service = connectService;
                        if (status == 0 || status == 1) {
                            byte[] payload;
                            try {
                                byte[] privateData = null;
                                if (inviteLetter != null) {
                                    // Reads the letter's first app; a letter with no apps makes
                                    // getApps(0) throw, and the catch below turns that into an
                                    // error report.
                                    privateData = inviteLetter.getApps(0).getAdvData().toByteArray();
                                }
                                DeviceInfoProto.App.Builder appBuilder = DeviceInfoProto.App.newBuilder();
                                appBuilder.setAppId(appId);
                                // Without private data the App still carries an empty adv data
                                // field.
                                if (privateData != null) {
                                    appBuilder.setAdvData(ByteString.copyFrom(privateData));
                                } else {
                                    Logger2.debug("b", "invite not set privateData.");
                                    appBuilder.setAdvData(ByteString.copyFrom(new byte[0]));
                                }
                                ArrayList<DeviceInfoProto.App> apps = new ArrayList<DeviceInfoProto.App>();
                                apps.add(appBuilder.build());
                                String btMacAddr = BtAddressProvider.getBtMacAddress();
                                byte[] btMacAddrInArrays;
                                try {
                                    // A local address that cannot be parsed falls back to an empty
                                    // byte array instead of failing the payload.
                                    btMacAddrInArrays = MacAddressUtil.parseMacAddress(btMacAddr);
                                } catch (IDMException exception) {
                                    Logger2.warn("b", "IDMException error, default btMac value.");
                                    btMacAddrInArrays = new byte[0];
                                }
                                byte[] uidBytes = service.identityManager.getAccountHash();
                                byte[] emptyBytes = new byte[0];
                                // Only the first two bytes of the account hash are sent; a hash
                                // shorter than two bytes sends an empty value.
                                byte[] shortUidHash = uidBytes.length >= 2 ? Arrays.copyOf(uidBytes, 2) : emptyBytes;
                                // Type 8 is kept when the stored EndPoint has type 8 or is null;
                                // any other type is replaced by the local default device type.
                                int deviceType = endPoint != null && endPoint.deviceType != 8 ? DeviceConstants.defaultDeviceType : 8;
                                // Describes this device: fixed protocol, software and MC version
                                // fields, secure transport mode, local name, id hash and Bluetooth
                                // address, the single App above and the short account hash.
                                DeviceInfoProto.CommonInfo commonInfo = DeviceInfoProto.CommonInfo.newBuilder().setPbVersion(1).setSwVersion(ByteString.copyFrom(new byte[]{0, 0, 5, 0})).setMcVersion(196608).setSecurityMode(DeviceInfoProto.SecurityMode.MC_MI_SEC_TRANS).setName(service.deviceName).setDeviceType(deviceType).setIdHash(ByteString.copyFrom(service.identityManager.getIdHash())).setBtAddr(ByteString.copyFrom(btMacAddrInArrays)).addAllApps(apps).setCommonInfoSource(1).setShortUidHash(ByteString.copyFrom(shortUidHash)).build();
                                payload = commonInfo.toByteArray();
                                Logger2.debug("b", "generate commonInfo success.");
                            } catch (Exception exception) {
                                Logger2.warn("b", "generateLocalCommInfo exception : " + exception.getMessage());
                                // Any failure while building common info, such as a missing
                                // service, ends with no write and an invite connection error.
                                payload = null;
                            }
                            if (payload == null) {
                                Logger2.warn("b", "connectDevice payload null");
                                BluetoothInviteAccepter.notifyInviteResult(BluetoothInviteAccepter.this, ResultCode.INVITE_CONNECTION_ERROR.getCode(), device);
                            } else {
                                UUID commonInfoUuid = ConnUuids.uuidConst08;
                                Logger2.debug("AttributeManager", "writeAttribute: " + commonInfoUuid);
                                // 2-byte little-endian length prefix followed by the payload
                                byte[] attributeData = new byte[payload.length + 2];
                                attributeData[0] = (byte) (payload.length & 0xff);
                                // For example, a 300-byte payload gives prefix bytes 0x2C then
                                // 0x01; only the low 16 bits of the length fit.
                                attributeData[1] = (byte) (payload.length >> 8 & 0xff);
                                System.arraycopy(payload, 0, attributeData, 2, payload.length);
                                ConnectionInfo2 attribute = new ConnectionInfo2(commonInfoUuid);
                                attribute.setPayload(attributeData);
                                // Only a result of 0 from handleConnect counts as success; any
                                // other value just logs, with no callback and no detection timer.
                                if (device.governor.handleConnect(attribute, device) == 0) {
                                    Logger2.warn("b", "connectDevice writeAttribute by common info sucess");
                                    BluetoothInviteAccepter.notifyInviteResult(BluetoothInviteAccepter.this, ResultCode.INVITE_CONNECTION_SUCCESS.getCode(), device);
                                    Handler handler = timeoutHandler;
                                    if (handler != null) {
                                        Message timeoutMessage = handler.obtainMessage();
                                        // The timer carries the EndPoint stored in this accepter,
                                        // not the message object, so the detection case logs that
                                        // address.
                                        timeoutMessage.obj = BluetoothInviteAccepter.this.endPoint;
                                        timeoutMessage.what = INVITE_TIMEOUT_DETECTION;
                                        int delay;
                                        if (device.deviceType == 8) {
                                            delay = INVITE_TIMEOUT_DURATION_A54;
                                        } else if (device.deviceType == 3) {
                                            delay = INVITE_TIMEOUT_DURATION_FLASHTECH;
                                        } else {
                                            Logger2.warn("b", "not support type set 5s " + device.deviceType);
                                            delay = INVITE_TIMEOUT_DURATION_A54;
                                        }

                                        this.sendMessageDelayed(timeoutMessage, delay);
                                        setInviting(true);
                                        Logger2.error("b", "send message delayed %d ms", delay);
                                    }
                                } else {
                                    Logger2.warn("b", "connectDevice write common info to peer device Error");
                                }
                            }
                        } else {
                            BluetoothInviteAccepter.notifyInviteResult(BluetoothInviteAccepter.this, ResultCode.INVITE_CONNECTION_ERROR.getCode(), device);
                        }
                    } else {
                        Logger2.warn("b", "inviteObj format error");
                    }
                    break;
                }
                // Reached only when setName4 did not remove the message in time; it clears
                // inviting and aborts with code 65536 | appId and 2, so appId 5 gives 65541.
                case INVITE_TIMEOUT_DETECTION: {
                    Object timeoutObj = msg.obj;
                    if (timeoutObj != null) {
                        Logger2.error("b", "onInviteTimeOut enter");
                        setInviting(false);
                        if (timeoutObj instanceof EndPoint) {
                            Logger2.debug("b", "onInviteTimeOut btaddr:" + DataParser.lastSixChars(((EndPoint) timeoutObj).physicalBtAddr));
                            InviteManager.getInstance().abortInvitation(65536 | this.appId, 2);
                        } else {
                            Logger2.warn("b", "inviteObj format error");
                        }
                    } else {
                        Logger2.warn("b", "Error: get msg obj null.");
                    }
                    break;
                }
            }

        }
    }
}
