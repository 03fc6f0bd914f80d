/*
 * Handles incoming Binder calls for a close-range UWB interface: it reads each call from the
 * Parcel and acts on the running object, which it casts to MiCloseRangeService. Code 1 registers a
 * callback binder, code 4 removes the caller's callback by package name, code 3 answers three
 * byte-array queries, code 2 parses and runs a protobuf command, and code 5 forwards a tag OTA
 * frame. Most outcomes of codes 2 and 5 do not go into the reply. Those handlers build
 * MiCloseRange.UwbCommandResult messages and push them through service.dispatchData, and the reply
 * carries only an int status or a byte array. Outgoing UwbFrame objects go to the USB host client
 * when DeviceConstants debug mode is on; otherwise codes 2 and 9 send through the
 * UwbAdapterManager, and code 5 does not send at all.
 */
package app.uwb.closerange;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.idm.uwb.constant.UwbResultCode;
import com.xiaomi.idm.uwb.proto.MiCloseRange;
import com.xiaomi.idm.uwb.proto.UwbCommand;
import com.xiaomi.mi_connect_service.MiCloseRangeService;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.uwb.prefs.PrefsStore;
import app.uwb.prefs.UwbKeyStore;
import app.uwb.task.UwbAdapterManager;
import app.uwb.usb.ProtocolSender;
import app.uwb.usb.UsbController;
import app.uwb.usb.UwbCommandMap;
import app.uwb.usb.UwbUtils;

import uwb.UwbSession;

import uwb2.UwbFrame;

import org.bouncycastle.util.encoders.Hex;

/**
 * Abstract Binder base whose onTransact casts `this` to MiCloseRangeService, so it only works when
 * the concrete subclass is that service. It returns itself from asBinder, so local callers get the
 * object directly and remote callers reach it through the Binder driver.
 */
public abstract class UwbCloseRangeStub extends Binder implements IInterface {
    @Override
    public final IBinder asBinder() {
        return this;
    }

    /**
     * Every handled code writes writeNoException followed by its result and returns true.
     * Unhandled codes go to Binder.onTransact. Exceptions from the code-5 path that are not caught
     * locally propagate out of this method.
     */
    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Reply value for the unregister path: 0 on the normal path, -1 when the caller's package
        // name is empty.
        int result = 0;
        // 1..16777215 is the Binder range for user call codes
        // (FIRST_CALL_TRANSACTION..LAST_CALL_TRANSACTION). Only those calls carry an interface
        // token, and enforceInterface throws SecurityException when the token names a different
        // interface.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.xiaomi.idm.uwb.IMiCloseRange");
        }
        // 1598968902 is the interface descriptor transaction
        if (code != 1598968902) {
            // Only the tag OTA branch assigns this, and only when a USB host client exists.
            UwbSession session = null;
            byte[] response = null;
            if (code != 1) {
                // Starts at 5, and the "setServerSecurityKey" case leaves it untouched, so 5 is
                // what selects the server-key handler in the dispatch switch below.
                int actionIndex = 5;
                // -1 means no known synchronous command matched, which leads to the "ignore this
                // commandName" log and a null response.
                int commandIndex = -1;
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            if (code != 5) {
                                // Codes other than 1–5 and the descriptor code are left to the
                                // Binder base class, which normally answers false for unknown
                                // codes.
                                return super.onTransact(code, data, reply, flags);
                            }
                            // Tag OTA: forwards the frame through the USB host client
                            String uwbAddress = data.readString();
                            // The read order must match the client's write order: the address
                            // string, then the task id, then the request byte array.
                            int taskId = data.readInt();
                            byte[] requestBytes = data.createByteArray();
                            MiCloseRangeService service = (MiCloseRangeService) this;
                            // A null request array skips all work and produces no dispatch, but
                            // the reply still reports 0.
                            if (requestBytes != null) {
                                // The first three request bytes are consumed as two header inputs
                                // and a command byte, and the rest is payload. For a 10-byte
                                // request, bytes 3..9 become a 7-byte payload. The code assumes at
                                // least three bytes; with a shorter array the allocation or the
                                // index reads throw.
                                byte[] payloadBytes = new byte[requestBytes.length - 3];
                                System.arraycopy(requestBytes, 3, payloadBytes, 0, requestBytes.length - 3);
                                // The OTA target address arrives as a hex string and becomes the
                                // raw address bytes of the frame. For example, "1a2b" becomes
                                // {0x1a, 0x2b}.
                                byte[] keyBytes = Hex.decode(uwbAddress);
                                UwbFrame.FrameParser frameParser = service.fileProtocolParser;
                                boolean sent;
                                // fileProtocolParser is a single parser object shared by the whole
                                // service. Its fields are written and then copied under this lock,
                                // so two concurrent OTA calls cannot mix each other's address,
                                // header or payload into one frame.
                                synchronized (frameParser) {
                                frameParser.address = keyBytes;
                                frameParser.needEncrypt = false;
                                // getIdmHeader builds the three-byte header from request bytes 0
                                // and 1. Anything other than exactly three bytes throws here, and
                                // the exception leaves onTransact without a reply being written.
                                byte[] idmHeader = UwbUtils.getIdmHeader(requestBytes[0], requestBytes[1]);
                                if (idmHeader == null || idmHeader.length != 3) {
                                    throw new IllegalArgumentException("idmHeaderBytes length illegal argument");
                                }
                                frameParser.idmHeader = idmHeader;
                                frameParser.command = requestBytes[2];
                                frameParser.commands = payloadBytes;
                                // Frames are only sent in debug mode and only over the USB host
                                // client. With debug mode off, `sent` is false and the caller
                                // receives a status -1 result.
                                if (DeviceConstants.isDebugEnabled()) {
                                    UwbSession hostClient = service.usbChannelManager.hostClient;
                                    if (hostClient != null) {
                                        session = hostClient;
                                    } else {
                                        Object[] args = new Object[0];
                                        Logger2.e(UsbController.TAG, "getCurrentUsbHostClient null", args);
                                    }
                                    if (session != null) {
                                        // copy() takes a snapshot while the lock is still held, so
                                        // the serialized plain-text frame cannot pick up changes
                                        // made by a later caller.
                                        sent = session.sendData(frameParser.copy().toPlainTextProtocol());
                                    } else {
                                        sent = false;
                                    }
                                } else {
                                    sent = false;
                                }
                                }
                                AbstractMessageLite resultMsg;
                                // Both branches wrap OnTagOTA with the caller's task id so the
                                // receiver can match the result to its request. They differ only
                                // in status: 1 for a successful send, -1 otherwise.
                                if (sent) {
                                    AbstractMessageLite tagOta = UwbCommand.OnTagOTA.newBuilder().setTaskId(taskId).build();
                                    resultMsg = MiCloseRange.UwbCommandResult.newBuilder().setName("onTagOTA").setStatus(1).setUwbAddress(uwbAddress).setData(tagOta.toByteString()).build();
                                } else {
                                    AbstractMessageLite tagOta = UwbCommand.OnTagOTA.newBuilder().setTaskId(taskId).build();
                                    resultMsg = MiCloseRange.UwbCommandResult.newBuilder().setName("onTagOTA").setStatus(-1).setUwbAddress(uwbAddress).setData(tagOta.toByteString()).build();
                                }
                                // This path tags its result with type byte 3, while every result
                                // from the async command code uses -1. The final argument is 2 in
                                // both.
                                service.dispatchData((byte) 3, resultMsg.toByteString().toByteArray(), 2);
                            }
                            // The reply is 0 whether or not the frame was sent. The actual outcome
                            // reaches the caller only through the dispatched result.
                            reply.writeNoException();
                            reply.writeInt(0);
                        } else {
                            // Unregister the caller's callback
                            MiCloseRangeService service = (MiCloseRangeService) this;
                            // Callbacks are keyed by the calling package name, so a caller can
                            // only remove the record stored under its own package name.
                            String packageName = service.getBinderPackageName();
                            // An empty or null package name cannot identify a record, so the call
                            // reports -1 without touching any state.
                            if (TextUtils.isEmpty(packageName)) {
                                Logger2.d(MiCloseRangeService.TAG, "unRegisterCallback packgaeName is null");
                                result = -1;
                            } else {
                                String tag = MiCloseRangeService.TAG;
                                Logger2.e(tag, "unRegisterCallback key : " + packageName);
                                Object lock;
                                lock = MiCloseRangeService.LOCK;
                                // LOCK guards callbackRecords. The containsKey, get and remove
                                // calls must run as one step so that a concurrent register or
                                // unregister cannot slip in between them.
                                synchronized (lock) {
                                    if (!service.callbackRecords.containsKey(packageName)) {
                                        Logger2.d(tag, "mCallbacks not contain :" + packageName);
                                    } else {
                                        // The callback reference is cleared before the record is
                                        // removed, so any other holder of this record object no
                                        // longer reaches the binder.
                                        service.callbackRecords.get(packageName).callback = null;
                                        service.callbackRecords.remove(packageName);
                                        UwbAdapterManager adapter = service.uwbDevice;
                                        // Removing a caller also stops any scan started under its
                                        // package name. The call uses the same arguments as the
                                        // async stopScan command.
                                        if (adapter != null) {
                                            adapter.stopScan(1, packageName, null);
                                        }
                                    }
                                }
                            }
                            // Returns 0 even when the package had no record; only an empty package
                            // name gives -1.
                            reply.writeNoException();
                            reply.writeInt(result);
                        }
                    } else {
                        // Synchronous command returning bytes
                        byte[] requestBytes = data.createByteArray();
                        MiCloseRangeService service = (MiCloseRangeService) this;
                        String tag = MiCloseRangeService.TAG;
                        // A null request is answered with an empty array rather than null.
                        if (requestBytes == null) {
                            response = new byte[0];
                        } else {
                            try {
                                // The request is a protobuf UwbCommand; only its command name is
                                // used here, and its command bytes are ignored.
                                String commandName = MiCloseRange.UwbCommand.parseFrom(requestBytes).getCommandName();
                                // This is a string switch written out by hand. hashCode picks the
                                // candidate and equals confirms it, so an unrelated name that
                                // happens to share a hash still falls through to commandIndex -1.
                                int hashCode = commandName.hashCode();
                                if (hashCode != -1682997253) {
                                    if (hashCode != -1006272976) {
                                        if (hashCode == -512461006 && commandName.equals("getTagInfo")) {
                                            commandIndex = 0;
                                        }
                                    } else if (commandName.equals("queryTagConnection")) {
                                        commandIndex = 1;
                                    }
                                } else if (commandName.equals("isScanning")) {
                                    commandIndex = 2;
                                }
                                if (commandIndex != 0) {
                                    if (commandIndex != 1) {
                                        if (commandIndex != 2) {
                                            Logger2.info(tag, "ignore this commandName");
                                        } else {
                                            Logger2.info(tag, "command COMMAND_IS_SCANNING");
                                            UwbAdapterManager adapter = service.uwbDevice;
                                            if (adapter != null) {
                                                // One-byte answer: 1 while the adapter reports
                                                // scanning, 0 otherwise. With no adapter the
                                                // response stays null, and writeByteArray(null)
                                                // marks the array as absent so the caller reads
                                                // null.
                                                response = new byte[1];
                                                if (adapter.isScanning()) {
                                                    response[0] = 1;
                                                } else {
                                                    response[0] = 0;
                                                }
                                            }
                                        }
                                    } else {
                                        Logger2.info(tag, "command QUERY_TAG_CONNECTION");
                                        // getTagInfoBytes and getConnectedDevices are static
                                        // service methods, so their answers do not depend on this
                                        // instance's state.
                                        response = MiCloseRangeService.getConnectedDevices();
                                    }
                                } else {
                                    Logger2.info(tag, "command GET_TAG_INFO");
                                    response = MiCloseRangeService.getTagInfoBytes();
                                }
                            } catch (InvalidProtocolBufferException ex) {
                                Logger2.d(tag, "command InvalidProtocolBufferException : " + ex.getMessage());
                                response = new byte[0];
                            }
                        }
                        reply.writeNoException();
                        reply.writeByteArray(response);
                    }
                } else {
                    // Asynchronous command; results are reported through dispatchData
                    byte[] requestBytes = data.createByteArray();
                    MiCloseRangeService service = (MiCloseRangeService) this;
                    String tag = MiCloseRangeService.TAG;
                    // Reply value for code 2: 0 when the command finished or was skipped, and -1
                    // when the request was null or an exception was logged. The code also reuses
                    // this variable as a scratch byte while it builds a payload, but every path
                    // resets it before the reply is written.
                    byte status;
                    // The labelled blocks replace exceptions with jumps. Leaving commandDone sets
                    // the reply to 0. Leaving commandError or dispatchBlock logs `failure` and
                    // leaves the reply at -1. Breaking out of asyncBlock skips the success
                    // assignment.
                    asyncBlock:
                    {
                        if (requestBytes == null) {
                            status = -1;
                        } else {
                            status = -1;
                            commandDone:
                            {
                                Exception failure;
                                commandError:
                                {
                                    MiCloseRange.UwbCommand command;
                                    String packageName;
                                    try {
                                        // parseFrom throws on malformed bytes, and the catch below
                                        // routes that to the logging path with reply -1.
                                        command = MiCloseRange.UwbCommand.parseFrom(requestBytes);
                                        if (command == null) {
                                            break commandDone;
                                        }
                                        String commandName = command.getCommandName();
                                        Logger2.info(tag, "asyncCommand commandName : " + commandName);
                                        // Read once and shared by the start and stop scan
                                        // handlers, so scans are recorded against the calling
                                        // package.
                                        packageName = service.getBinderPackageName();
                                        // Maps command names to handler indexes. "stopUwbSession"
                                        // (8) and unknown names (-1) have no case in the dispatch
                                        // switch, so they reach its default and the reply is 0
                                        // with no action taken.
                                        switch (commandName) {
                                            case "startScan":
                                                actionIndex = 2;
                                                break;
                                            case "stopUwbSession":
                                                actionIndex = 8;
                                                break;
                                            case "sendPayload":
                                                actionIndex = 0;
                                                break;
                                            case "setServerSecurityKey":
                                                break;
                                            case "disconnect":
                                                actionIndex = 7;
                                                break;
                                            case "establishSecurityLine":
                                                actionIndex = 4;
                                                break;
                                            case "connect":
                                                actionIndex = 6;
                                                break;
                                            case "startAdvertising":
                                                actionIndex = 1;
                                                break;
                                            case "switchCommunicationType":
                                                actionIndex = 9;
                                                break;
                                            case "stopScan":
                                                actionIndex = 3;
                                                break;
                                            default:
                                                actionIndex = -1;
                                                break;
                                        }
                                    } catch (Exception parseError) {
                                        failure = parseError;
                                        break commandError;
                                    }
                                    // Most handlers below use this adapter without a null check,
                                    // so a missing adapter ends in the caught-exception path and
                                    // reply -1.
                                    UwbAdapterManager uwbAdapterManager = service.uwbDevice;
                                    dispatchBlock:
                                    {
                                        // Handlers report back in different ways. startScan,
                                        // stopScan and setServerSecurityKey dispatch a result on
                                        // every normal path. sendPayload dispatches on success and
                                        // on a failed send. connect, disconnect and
                                        // switchCommunicationType dispatch only on failure.
                                        // startAdvertising and establishSecurityLine dispatch
                                        // nothing here.
                                        switch (actionIndex) {
                                            case 0:
                                                sendPayloadBlock:
                                                {
                                                    headerBlock:
                                                    {
                                                        AbstractMessageLite resultMsg;
                                                        resultBlock:
                                                        {
                                                            UwbCommand.SendPayload payload;
                                                            AbstractMessageLite sendPayloadMsg;
                                                            MiCloseRange.UwbCommandResult.Builder builder;
                                                            try {
                                                                // The inner payload is a SendPayload protobuf nested
                                                                // in the command bytes. Its payload field repeats
                                                                // the OTA layout: two header inputs, a command byte,
                                                                // then the data.
                                                                payload = UwbCommand.SendPayload.parseFrom(command.getCommandBytes());
                                                                int flag = payload.getFlag();
                                                                int target = payload.getTarget();
                                                                int taskId = payload.getTaskId();
                                                                byte[] payloadData = payload.getPayload().toByteArray();
                                                                // Drops the three leading bytes, as in the OTA path.
                                                                // For example, a 5-byte payload leaves 2 command
                                                                // bytes. Fewer than three bytes throws, and that
                                                                // exception is logged.
                                                                byte[] commandBytes = new byte[payloadData.length - 3];
                                                                System.arraycopy(payloadData, 3, commandBytes, 0, payloadData.length - 3);
                                                                byte[] targetBytes = new byte[]{(byte) target};
                                                                boolean encrypted;
                                                                // Flag 1 selects cipher-text framing through
                                                                // toCipherTextProtocol. Any other value sends plain
                                                                // text.
                                                                if (flag == 1) {
                                                                    encrypted = true;
                                                                } else {
                                                                    encrypted = false;
                                                                }
                                                                byte firstByte = payloadData[0];
                                                                // Payload byte 1 is the second input to
                                                                // getIdmHeader. It is kept in `status` only as a
                                                                // scratch value; the reply status is set again on
                                                                // every later path.
                                                                status = payloadData[1];
                                                                // An invalid header jumps to headerBlock's exit,
                                                                // which logs an IllegalArgumentException, dispatches
                                                                // nothing, and replies -1.
                                                                byte[] idmHeader = UwbUtils.getIdmHeader(firstByte, status);
                                                                if (idmHeader == null || idmHeader.length != 3) {
                                                                    break headerBlock;
                                                                }
                                                                byte thirdByte = payloadData[2];
                                                                // The hex address is parsed as an int and then
                                                                // narrowed to 16 bits. For example, "1a2b" gives
                                                                // 6699, and "ffff" gives 65535, which becomes -1 as
                                                                // a short. A non-hex string throws
                                                                // NumberFormatException, which is logged.
                                                                short shortAddress = (short) Integer.valueOf(payload.getUwbAddress(), 16).intValue();
                                                                boolean sent;
                                                                // In debug mode the frame goes over the USB host
                                                                // client and carries the address bytes decoded from
                                                                // hex. Otherwise it goes through the adapter,
                                                                // carries the one-byte target as its address, and is
                                                                // sent to the 16-bit short address.
                                                                if (DeviceConstants.isDebugEnabled()) {
                                                                    Logger2.e(tag, " tv sendPayload:" + payload.getUwbAddress());
                                                                    byte[] addressBytes = Hex.decode(payload.getUwbAddress());
                                                                    UwbSession hostClient = service.usbChannelManager.hostClient;
                                                                    if (hostClient == null) {
                                                                        Object[] args = new Object[0];
                                                                        Logger2.e(UsbController.TAG, "getCurrentUsbHostClient null", args);
                                                                        hostClient = null;
                                                                    }
                                                                    if (hostClient != null) {
                                                                        // The debug branch builds the frame the same way as
                                                                        // the adapter branch; only the frame address and the
                                                                        // transport differ.
                                                                        if (encrypted) {
                                                                            UwbFrame frame = new UwbFrame();
                                                                            frame.needEncrypt = encrypted;
                                                                            frame.idmHeader = idmHeader;
                                                                            frame.command = thirdByte;
                                                                            frame.commands = commandBytes;
                                                                            frame.address = addressBytes;
                                                                            sent = hostClient.sendData(frame.toCipherTextProtocol());
                                                                        } else {
                                                                            UwbFrame frame = new UwbFrame();
                                                                            frame.needEncrypt = encrypted;
                                                                            frame.idmHeader = idmHeader;
                                                                            frame.command = thirdByte;
                                                                            frame.commands = commandBytes;
                                                                            frame.address = addressBytes;
                                                                            sent = hostClient.sendData(frame.toPlainTextProtocol());
                                                                        }
                                                                    } else {
                                                                        sent = false;
                                                                    }
                                                                } else if (encrypted) {
                                                                    UwbFrame frame = new UwbFrame();
                                                                    frame.needEncrypt = encrypted;
                                                                    frame.idmHeader = idmHeader;
                                                                    frame.command = thirdByte;
                                                                    frame.commands = commandBytes;
                                                                    // For adapter sends the frame address is the target
                                                                    // truncated to a single byte. For example, target
                                                                    // 0x103 becomes {0x03}.
                                                                    frame.address = targetBytes;
                                                                    sent = uwbAdapterManager.sendPayload(shortAddress, frame.toCipherTextProtocol());
                                                                } else {
                                                                    UwbFrame frame = new UwbFrame();
                                                                    frame.needEncrypt = encrypted;
                                                                    frame.idmHeader = idmHeader;
                                                                    frame.command = thirdByte;
                                                                    frame.commands = commandBytes;
                                                                    frame.address = targetBytes;
                                                                    sent = uwbAdapterManager.sendPayload(shortAddress, frame.toPlainTextProtocol());
                                                                }
                                                                // Success builds an "onSendPayLoadStatus" result
                                                                // with status 1, echoing the task id and address,
                                                                // and jumps past the failure builder straight to
                                                                // dispatch.
                                                                if (sent) {
                                                                    AbstractMessageLite sendPayloadOk = UwbCommand.OnSendPayload.newBuilder().setTaskId(taskId).build();
                                                                    resultMsg = MiCloseRange.UwbCommandResult.newBuilder().setName("onSendPayLoadStatus").setStatus(1).setUwbAddress(payload.getUwbAddress()).setData(sendPayloadOk.toByteString()).build();
                                                                    break resultBlock;
                                                                }
                                                                // On a failed send the message parts are prepared
                                                                // here and finished in the separate try blocks
                                                                // below. Each block sends its exception to a
                                                                // different exit, and every one of those exits logs
                                                                // and replies -1.
                                                                sendPayloadMsg = UwbCommand.OnSendPayload.newBuilder().setTaskId(taskId).build();
                                                                builder = MiCloseRange.UwbCommandResult.newBuilder().setName("onSendPayLoadStatus");
                                                                status = -1;
                                                            } catch (Exception ex) {
                                                                failure = ex;
                                                                break dispatchBlock;
                                                            }
                                                            MiCloseRange.UwbCommandResult.Builder failedBuilder;
                                                            try {
                                                                failedBuilder = builder.setStatus(-1);
                                                            } catch (Exception ex) {
                                                                failure = ex;
                                                                break commandError;
                                                            }
                                                            try {
                                                                resultMsg = failedBuilder.setUwbAddress(payload.getUwbAddress()).setData(sendPayloadMsg.toByteString()).build();
                                                            } catch (Exception ex) {
                                                                failure = ex;
                                                                break dispatchBlock;
                                                            }
                                                        }
                                                        // Both send outcomes meet here. The serialized
                                                        // result is dispatched with type -1, and a completed
                                                        // dispatch replies 0 even when the send itself
                                                        // failed, because the failure is reported in the
                                                        // dispatched result.
                                                        byte[] resultBytes;
                                                        try {
                                                            resultBytes = resultMsg.toByteString().toByteArray();
                                                            status = -1;
                                                        } catch (Exception ex) {
                                                            failure = ex;
                                                            break dispatchBlock;
                                                        }
                                                        try {
                                                            service.dispatchData((byte) -1, resultBytes, 2);
                                                            break commandDone;
                                                        } catch (Exception ex) {
                                                            failure = ex;
                                                            break sendPayloadBlock;
                                                        }
                                                    }
                                                    // Reached only through the invalid-header jump. It
                                                    // turns that case into an IllegalArgumentException
                                                    // so it is logged through the same path as other
                                                    // errors.
                                                    try {
                                                        status = -1;
                                                        throw new IllegalArgumentException("idmHeaderBytes length illegal argument");
                                                    } catch (Exception ex) {
                                                        failure = ex;
                                                    }
                                                }
                                                break commandError;
                                            case 1:
                                                try {
                                                    // Starts wake-up advertising with the project id,
                                                    // timeout and address taken from the request, and
                                                    // sends no result from here.
                                                    UwbCommand.StartADV adv = UwbCommand.StartADV.parseFrom(command.getCommandBytes());
                                                    if (adv != null) {
                                                        uwbAdapterManager.startWakeupAdv(adv.getProjectId(), adv.getTimeout(), adv.getUwbAddress());
                                                    }
                                                    break commandDone;
                                                } catch (Exception ex) {
                                                    failure = ex;
                                                    break dispatchBlock;
                                                }
                                            // startScan breaks out of the switch and runs in the
                                            // block after it, which uses service.uwbDevice
                                            // directly.
                                            case 2:
                                                break;
                                            case 3:
                                                try {
                                                    // stopScan returns a boolean that is mapped to
                                                    // SCAN_OFF or STOP_SCAN_FAILED and reported as
                                                    // "onScanStatus". This is the same call the
                                                    // unregister path makes.
                                                    int scanStatus = uwbAdapterManager.stopScan(1, packageName, null) ? UwbResultCode.SCAN_OFF.getCode() : UwbResultCode.STOP_SCAN_FAILED.getCode();
                                                    service.dispatchData((byte) -1, MiCloseRange.UwbCommandResult.newBuilder().setName("onScanStatus").setStatus(scanStatus).build().toByteString().toByteArray(), 2);
                                                    break commandDone;
                                                } catch (Exception ex) {
                                                    failure = ex;
                                                    break dispatchBlock;
                                                }
                                            case 4:
                                                try {
                                                    // Stores the login material, then starts a login
                                                    // exchange. Every store step runs before the frame
                                                    // is built, so a later failure still leaves the
                                                    // earlier values saved.
                                                    UwbCommand.EstablishSecurityLine line = UwbCommand.EstablishSecurityLine.parseFrom(command.getCommandBytes());
                                                    if (line != null) {
                                                        try {
                                                            // Keys are hex strings. Decoding and then
                                                            // re-encoding with toHexString makes the stored form
                                                            // lowercase; for example, "AB01" is stored as
                                                            // "ab01". Bouncy Castle's Hex.decode throws on
                                                            // malformed hex, which the inner catch logs and
                                                            // rethrows.
                                                            byte[] keyBytes = Hex.decode(line.getKey());
                                                            if (keyBytes == null) {
                                                                Object[] args = new Object[0];
                                                                Logger2.d(UwbKeyStore.TAG, "setAuthenticateKey illeagal argument", args);
                                                            } else {
                                                                UwbKeyStore.getStore().putString("authenticate_key", Hex.toHexString(keyBytes));
                                                            }
                                                            // Protobuf ByteString.toByteArray does not return
                                                            // null, so the stored value is the hex of the uid
                                                            // hash bytes, empty when the field is unset.
                                                            byte[] uidHash = line.getUidHash().toByteArray();
                                                            if (uidHash == null) {
                                                                Object[] args = new Object[0];
                                                                Logger2.d(UwbKeyStore.TAG, "setUidHashValue uidHashValue error", args);
                                                            } else {
                                                                UwbKeyStore.getStore().putString("uid_hash", Hex.toHexString(uidHash));
                                                            }
                                                            // Writes through the store's shared editor field and
                                                            // commits, so the value is written to disk before
                                                            // the next step runs.
                                                            int memberType = line.getMemberType();
                                                            PrefsStore prefsStore = UwbKeyStore.getStore();
                                                            (prefsStore.editor = prefsStore.preferences.edit()).putInt("uwb_login_type", memberType);
                                                            // The phone flag is set to true here and to false by
                                                            // setServerSecurityKey. Whichever of the two
                                                            // commands ran last decides the stored value.
                                                            prefsStore.editor.commit();
                                                            PrefsStore phoneFlagStore = UwbKeyStore.getStore();
                                                            (phoneFlagStore.editor = phoneFlagStore.preferences.edit()).putBoolean("uwb_device_is_phone", true);
                                                            phoneFlagStore.editor.commit();
                                                            // The address is kept in the service's packageName
                                                            // field, and the short address used for the login
                                                            // frame below is read back from it.
                                                            service.packageName = line.getUwbAddress();
                                                            int appId = line.getAppId();
                                                            // A one-byte frame address, 0x03, the same value the
                                                            // switch-path frame uses.
                                                            byte[] modeBytes = Hex.decode("03");
                                                            byte[] idmHeader = UwbUtils.getIdmHeader((byte) 1, (byte) appId);
                                                            if (idmHeader == null || idmHeader.length != 3) {
                                                                throw new IllegalArgumentException("idmHeaderBytes length illegal argument");
                                                            }
                                                            // Fixed login start text sent as the frame payload,
                                                            // encoded with the platform default charset.
                                                            byte[] startBytes = "start login p1".getBytes();
                                                            UwbCommandMap.INSTANCE.getClass();
                                                            // The command-32 handler from the shared map sends
                                                            // the frame, which also carries command byte 32. A
                                                            // missing entry throws when handle is called, and
                                                            // that exception is logged.
                                                            ProtocolSender.ProtocolEventListener listener = UwbCommandMap.commandHandlers.get(32);
                                                            UwbAdapterManager adapter = service.uwbDevice;
                                                            UwbFrame frame = new UwbFrame();
                                                            frame.needEncrypt = false;
                                                            frame.idmHeader = idmHeader;
                                                            frame.command = (byte) 32;
                                                            frame.commands = startBytes;
                                                            frame.address = modeBytes;
                                                            String address = service.packageName;
                                                            short shortAddress;
                                                            // An empty address falls back to short address 0.
                                                            // Otherwise it is parsed as hex and narrowed to 16
                                                            // bits; for example, "00ff" becomes 255.
                                                            if (TextUtils.isEmpty(address)) {
                                                                Object[] args = new Object[0];
                                                                Logger2.d(UwbUtils.TAG, "getUwbAddress uwbAddress error, default 0", args);
                                                                shortAddress = 0;
                                                            } else {
                                                                shortAddress = (short) Integer.valueOf(address, 16).intValue();
                                                            }
                                                            // The handler receives the adapter, the plain-text
                                                            // frame, the short address and false. What it does
                                                            // with them is up to the handler registered under
                                                            // 32.
                                                            listener.handle(adapter, frame, shortAddress, false);
                                                        } catch (Exception ex) {
                                                            Logger2.d(tag, "setAuthenticateKey key not exist");
                                                            throw ex;
                                                        }
                                                    }
                                                    break commandDone;
                                                } catch (Exception ex) {
                                                    failure = ex;
                                                    break dispatchBlock;
                                                }
                                            case 5:
                                                try {
                                                    UwbCommand.SetServerSecurityKey key = UwbCommand.SetServerSecurityKey.parseFrom(command.getCommandBytes());
                                                    // Starts as GENERAL_ERROR and becomes
                                                    // DEFAULT_SUCCESS only when both keys decode to
                                                    // non-null arrays.
                                                    int keyStatus = UwbResultCode.GENERAL_ERROR.getCode();
                                                    if (key != null) {
                                                        try {
                                                            byte[] memoryKey = Hex.decode(key.getMemoryKey());
                                                            if (memoryKey == null) {
                                                                Object[] args = new Object[0];
                                                                Logger2.d(UwbKeyStore.TAG, "setMemberStrangerKey illeagal argument", args);
                                                            } else {
                                                                UwbKeyStore.getStore().putString("dev_member_stranger_key", Hex.toHexString(memoryKey));
                                                            }
                                                            byte[] strangeKey = Hex.decode(key.getStrangeKey());
                                                            if (strangeKey == null) {
                                                                Object[] args = new Object[0];
                                                                Logger2.d(UwbKeyStore.TAG, "setStrangerKey illeagal argument", args);
                                                            } else {
                                                                UwbKeyStore.getStore().putString("stranger_key", Hex.toHexString(strangeKey));
                                                            }
                                                            PrefsStore prefsStore = UwbKeyStore.getStore();
                                                            (prefsStore.editor = prefsStore.preferences.edit()).putBoolean("uwb_device_is_phone", false);
                                                            prefsStore.editor.commit();
                                                            if (memoryKey != null && strangeKey != null) {
                                                                keyStatus = UwbResultCode.DEFAULT_SUCCESS.getCode();
                                                            }
                                                        } catch (Exception ex) {
                                                            Logger2.d(tag, "setMemberStrangerKey || setStrangerKey key not exist");
                                                        }
                                                    }
                                                    // Reported as "onSetServerSecurityKey" on every path
                                                    // that gets past parsing.
                                                    service.dispatchData((byte) -1, MiCloseRange.UwbCommandResult.newBuilder().setName("onSetServerSecurityKey").setStatus(keyStatus).build().toByteString().toByteArray(), 2);
                                                    break commandDone;
                                                } catch (Exception ex) {
                                                    failure = ex;
                                                    break dispatchBlock;
                                                }
                                            case 6:
                                                try {
                                                    UwbCommand.Connect connect = UwbCommand.Connect.parseFrom(command.getCommandBytes());
                                                    // A successful connect produces no dispatched result
                                                    // here. A null message or a false return dispatches
                                                    // "onConnectionStatus" with UWB_CONNECT_FAILED.
                                                    if (connect != null ? uwbAdapterManager.connect(connect.getUwbAddress()) : false) {
                                                        break commandDone;
                                                    }
                                                    service.dispatchData((byte) -1, MiCloseRange.UwbCommandResult.newBuilder().setName("onConnectionStatus").setStatus(UwbResultCode.UWB_CONNECT_FAILED.getCode()).build().toByteString().toByteArray(), 2);
                                                    break commandDone;
                                                } catch (Exception ex) {
                                                    failure = ex;
                                                    break dispatchBlock;
                                                }
                                            case 7:
                                                try {
                                                    // Same pattern as connect: only a failed disconnect
                                                    // is reported, with UWB_DISCONNECT_FAILED.
                                                    UwbCommand.Disconnect disconnect = UwbCommand.Disconnect.parseFrom(command.getCommandBytes());
                                                    if (disconnect != null ? uwbAdapterManager.disconnect(disconnect.getUwbAddress()) : false) {
                                                        break commandDone;
                                                    }
                                                    service.dispatchData((byte) -1, MiCloseRange.UwbCommandResult.newBuilder().setName("onConnectionStatus").setStatus(UwbResultCode.UWB_DISCONNECT_FAILED.getCode()).build().toByteString().toByteArray(), 2);
                                                    break commandDone;
                                                } catch (Exception ex) {
                                                    failure = ex;
                                                    break dispatchBlock;
                                                }
                                            case 9:
                                                try {
                                                    UwbCommand.SwitchCommunicationType type = UwbCommand.SwitchCommunicationType.parseFrom(command.getCommandBytes());
                                                    if (type != null) {
                                                        // The switch frame has fixed contents: address {3},
                                                        // payload {1}, command byte 4, and a header built
                                                        // from (1, 0). Only the destination address comes
                                                        // from the request.
                                                        byte[] typeBytes = new byte[]{3};
                                                        byte[] switchBytes = new byte[]{1};
                                                        // Parsed from hex and passed to switchPath narrowed
                                                        // to a short, so values above 0xffff lose their high
                                                        // bits.
                                                        int intValue = Integer.valueOf(type.getUwbAddress(), 16);
                                                        byte[] idmHeader = UwbUtils.getIdmHeader((byte) 1, (byte) 0);
                                                        if (idmHeader == null || idmHeader.length != 3) {
                                                            throw new IllegalArgumentException("idmHeaderBytes length illegal argument");
                                                        }
                                                        UwbFrame frame = new UwbFrame();
                                                        frame.needEncrypt = false;
                                                        frame.idmHeader = idmHeader;
                                                        frame.command = (byte) 4;
                                                        frame.commands = switchBytes;
                                                        frame.address = typeBytes;
                                                        // Only a false return is reported, as
                                                        // "onSwitchCommunicationType" with
                                                        // UWB_SWITCH_PATH_FAILED.
                                                        if (!uwbAdapterManager.switchPath((short) intValue, frame.toPlainTextProtocol())) {
                                                            service.dispatchData((byte) -1, MiCloseRange.UwbCommandResult.newBuilder().setName("onSwitchCommunicationType").setStatus(UwbResultCode.UWB_SWITCH_PATH_FAILED.getCode()).build().toByteString().toByteArray(), 2);
                                                        }
                                                    }
                                                    break commandDone;
                                                } catch (Exception ex) {
                                                    failure = ex;
                                                    break dispatchBlock;
                                                }
                                            // Indexes 8 and -1 end here and reply 0 with no
                                            // action.
                                            default:
                                                break commandDone;
                                        }
                                        // startScan ends up here
                                        try {
                                            UwbCommand.StartScan scan = UwbCommand.StartScan.parseFrom(command.getCommandBytes());
                                            if (scan != null) {
                                                // The scan is registered under the caller's package
                                                // name together with role, app id, project id,
                                                // timeout and address. The result is reported as
                                                // SCAN_ON or START_SCAN_FAILED.
                                                int scanStatus = service.uwbDevice.startScan(scan.getDeviceRole(), scan.getAppId(), packageName, scan.getProjectId(), scan.getTimeout(), scan.getUwbAddress(), null) ? UwbResultCode.SCAN_ON.getCode() : UwbResultCode.START_SCAN_FAILED.getCode();
                                                service.dispatchData((byte) -1, MiCloseRange.UwbCommandResult.newBuilder().setName("onScanStatus").setStatus(scanStatus).build().toByteString().toByteArray(), 2);
                                            }
                                            break commandDone;
                                        } catch (Exception ex) {
                                            failure = ex;
                                        }
                                    }
                                    // Every jump out of dispatchBlock passes through here. It
                                    // forces the reply to -1, because an earlier step may have
                                    // left a different scratch value in `status`.
                                    status = -1;
                                }
                                // All failures share this log line, which records only the
                                // exception message.
                                Logger2.d(tag, "onCommand error : " + failure.getMessage());
                                break asyncBlock;
                            }
                            // Reached by every jump to commandDone, including a null parse result
                            // and unmatched command names.
                            status = 0;
                        }
                    }
                    // The reply only says whether the call completed without an exception.
                    // Command-level results arrive through dispatchData.
                    reply.writeNoException();
                    reply.writeInt(status);
                }
            } else {
                // Register a callback binder
                IBinder binder = data.readStrongBinder();
                CloseRangeCallback callback;
                if (binder == null) {
                    callback = null;
                } else {
                    // When the caller is in the same process, queryLocalInterface returns its
                    // object and it is used directly. Otherwise the binder is wrapped in a proxy
                    // that makes the calls across processes.
                    IInterface ii = binder.queryLocalInterface("com.xiaomi.idm.uwb.IMiCloseRangeCallback");
                    if (ii != null && ii instanceof CloseRangeCallback) {
                        callback = (CloseRangeCallback) ii;
                    } else {
                        CloseRangeCallbackProxy proxy = new CloseRangeCallbackProxy();
                        callback = proxy;
                        proxy.binder = binder;
                    }
                }
                // The reply holds whatever registerCallback returns.
                int registerResult = ((MiCloseRangeService) this).registerCallback(callback);
                reply.writeNoException();
                reply.writeInt(registerResult);
            }
            return true;
        }
        // For the descriptor transaction the reply carries the interface name that
        // enforceInterface checks above.
        reply.writeString("com.xiaomi.idm.uwb.IMiCloseRange");
        return true;
    }
}
