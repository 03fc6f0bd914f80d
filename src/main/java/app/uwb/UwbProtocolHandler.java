/*
 * Builds and sends the USB handshake frame and interprets frames and trigger events arriving on a
 * UwbSession. eventListener is the entry point: for each event with a non-null session it creates
 * a fresh handler, so state and session never carry over between events. A received frame's
 * payload is parsed as UTF-8 JSON and dispatched on its m field to store tag details in
 * UwbKeyStore, update the device list in UwbDeviceManager, or resend the handshake after a tag
 * boot. A triggered event sends the handshake only for code 330, and the handle method only logs.
 */
package app.uwb;

import android.text.TextUtils;

import com.xiaomi.mi_connect_service.MyApplication;

import app.uwb.usb.ProtocolSender;
import app.uwb.usb.UsbController;
import app.uwb.usb.UwbDevice;
import app.uwb.usb.UwbDeviceManager;
import app.uwb.usb.UwbUtils;
import app.uwb.prefs.UwbKeyStore;
import app.uwb.task.UwbAdapterManager;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.ble3.SystemPropertyUtil;

import uwb.UwbSession;

import uwb2.UwbFrame;

import java.util.List;

import org.bouncycastle.util.encoders.Hex;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过 USB 与 UWB 标签握手，并处理收到的握手、手机状态和标签启动事件
 */
public final class UwbProtocolHandler extends ProtocolSender {
    public static final String TAG = "UwbTemplate-" + UwbProtocolHandler.class.getSimpleName();
    /**
     * Holds the event code given to this handler by eventListener; because each event gets a new
     * handler, it describes only that one event.
     */
    public int state;
    /**
     * Channel for shakeHandsByUsb; when null the frame is built but not sent.
     */
    public UwbSession session;

    /**
     * Returns false only when building the JSON or encoding, framing or sending throws; it returns
     * true even when session is null and nothing went out. The payload is an object with m set to
     * IDM_info and p holding a fixed idmid.
     */
    public final boolean shakeHandsByUsb() {
        String usbConnectResult;
        JSONObject shakeHandContent = new JSONObject();
        try {
            shakeHandContent.put("m", "IDM_info");
            JSONObject shakeHandJo = new JSONObject();
            shakeHandJo.put("idmid", "ABCDEF");
            shakeHandContent.put("p", shakeHandJo);

            usbConnectResult = shakeHandContent.toString();
            Logger2.info(TAG, "shakehands content : " + usbConnectResult);
        } catch (JSONException exception) {
            Logger2.error(TAG, "shakeHandsByUsb JSONException : " + exception.getMessage());
            return false;
        }
        try {
            // Fixed frame address given as a hex string.
            byte[] address = Hex.decode("feff");
            byte[] idmHeaderBytes = UwbUtils.getIdmHeader((byte) 1, (byte) 0);
            // A null header or one not exactly 3 bytes raises IllegalArgumentException, which the
            // catch below turns into a false return.
            if (idmHeaderBytes == null || idmHeaderBytes.length != 3) {
                throw new IllegalArgumentException("idmHeaderBytes length illegal argument");
            }
            byte[] contentBytes = usbConnectResult.getBytes("UTF-8");
            UwbFrame requestProtocol = new UwbFrame();
            // Sent unencrypted: needEncrypt is false and the frame is serialized with
            // toPlainTextProtocol.
            requestProtocol.needEncrypt = false;
            requestProtocol.idmHeader = idmHeaderBytes;
            requestProtocol.command = 74;
            requestProtocol.commands = contentBytes;
            requestProtocol.address = address;

            if (session != null) {
                session.sendData(requestProtocol.toPlainTextProtocol());
            } else {
                Logger2.error(TAG, "shakeHandsByUsb mUsbHostClient null");
            }
        } catch (Exception exception) {
            Logger2.error(TAG, "shakeHandsByUsb Exception : " + exception.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Shared listener for all sessions; the receive flag chooses between parsing an incoming frame
     * and acting on a trigger event code.
     */
    public static final ProtocolEventListener eventListener = new ProtocolEventListener() {

        @Override
        public void onEvent(UwbSession session, UwbFrame frameUtil, boolean receive, int event) {
            Logger2.info(TAG, " createFromParcelByUsb");
            if (session != null) {
                UwbProtocolHandler handler = new UwbProtocolHandler();
                handler.state = 0;
                handler.session = session;

                // A null frame is only logged here; the receive branch checks again and skips
                // parsing, while the trigger branch never uses the frame.
                if (frameUtil == null) {
                    Logger2.error(TAG, "uwbFileProtocol null");
                }
                UwbKeyStore.getStore();

                if (receive) {
                    Logger2.debug(TAG, "onReceiveEvent");
                    if (frameUtil == null) {
                        Logger2.error(TAG, "onReceiveEvent uwbFileProtocol error.");
                    } else {
                        byte[] contentData = frameUtil.commands;
                        try {
                            if (contentData != null) {
                                // Any decoding or JSON error is caught below and logged, and state
                                // is still set to the event afterwards.
                                JSONObject contentJo = new JSONObject(new String(contentData, "UTF-8"));
                                Logger2.debug(TAG, "receiveShakeHandsEvent contentJo :" + contentJo.toString());
                                // The method checks below are separate ifs on the same m value, so
                                // at most one of Tag_info, phone_stat and Tag_bootup matches a
                                // message.
                                if (contentJo.has("m")) {
                                    String method = contentJo.optString("m");
                                    if (method.equals("Tag_info")) {
                                        Logger2.debug(TAG, "handle shake hands event");
                                        if (contentJo.has("p")) {
                                            JSONObject params = contentJo.getJSONObject("p");
                                            // Each of v, did and mod is stored only when present,
                                            // so a message lacking one leaves the earlier stored
                                            // value in place.
                                            if (params.has("v")) {
                                                String version = params.getString("v");
                                                UwbKeyStore.getStore().putString("uwb_tag_version", version);
                                            }
                                            if (params.has("did")) {
                                                String did = params.getString("did");
                                                UwbKeyStore.getStore().putString("uwb_tag_did", did);
                                            }
                                            if (params.has("mod")) {
                                                String mod = params.getString("mod");
                                                UwbKeyStore.getStore().putString("uwb_mod", mod);
                                            }
                                            // Runs only on a TV with type "2"; it copies the
                                            // stored version, either the v just written or an
                                            // earlier one, into the system property.
                                            if (params.has("type") && params.optString("type").equals("2")
                                                    && DeviceConstants.isTv()) {
                                                String version = UwbKeyStore.getStore().getString("uwb_tag_version");
                                                Logger2.info(UwbUtils.TAG, "setUwbVersionValue value : " + version, new Object[0]);
                                                SystemPropertyUtil.set("vendor.mitv.uwb.version", version);
                                            }
                                        }
                                        Logger2.debug(TAG, "usbConnectSuccessByHid");
                                        // The controller is notified after any Tag_info message,
                                        // with or without p.
                                        UsbController controller = UsbController.getInstance();
                                        if (controller != null) {
                                            controller.notifyUsbEvent(2);
                                        }
                                    }
                                    // Missing addr gives a null address and missing conn counts as
                                    // false, so a phone_stat without conn takes the removal path.
                                    if (method.equals("phone_stat") && contentJo.has("p")) {
                                        JSONObject params = contentJo.getJSONObject("p");
                                        String address;
                                        if (params.has("addr")) {
                                            address = params.optString("addr");
                                        } else {
                                            address = null;
                                        }
                                        boolean connected;
                                        if (params.has("conn")) {
                                            connected = params.optBoolean("conn");
                                        } else {
                                            connected = false;
                                        }
                                        if (connected) {
                                            // Added as connected even when the address is null.
                                            UwbDeviceManager.Holder.INSTANCE.addUwbDevice(new UwbDevice(address, connected));
                                        } else {
                                            UwbDeviceManager manager = UwbDeviceManager.Holder.INSTANCE;
                                            // Removes only the first device whose uwbAddress
                                            // equals the address, then stops; a null or empty
                                            // address is logged instead.
                                            if (!TextUtils.isEmpty(address)) {
                                                List<UwbDevice> devices = manager.uwbDevices;
                                                for (int i = 0; i < devices.size(); i++) {
                                                    UwbDevice device = devices.get(i);
                                                    if (address.equals(device.uwbAddress) && devices.remove(device)) {
                                                        Logger2.info(UwbDeviceManager.TAG, "removeUwbDevice uwbdevice success");
                                                        break;
                                                    }
                                                }
                                            } else {
                                                Logger2.error(UwbDeviceManager.TAG, "removeUwbDevice uwbDevice is null");
                                            }
                                        }
                                    }
                                    if (method.equals("Tag_bootup")) {
                                        // The stored boot time defaults to 0, so with no stored
                                        // value the difference is large and the handshake is sent.
                                        // Example: a value 3000 ms old is ignored, one 6000 ms old
                                        // triggers shakeHandsByUsb.
                                        long bootTime = UwbKeyStore.getStore().preferences.getLong("uwb_tag_boot_time", 0L);
                                        if (System.currentTimeMillis() - bootTime > 5000L) {
                                            Logger2.debug(TAG, "trigger send tagInfo");
                                            handler.shakeHandsByUsb();
                                        } else {
                                            Logger2.debug(TAG, "ignore Tag_bootup event.");
                                        }
                                    }
                                } else {
                                    Logger2.debug(TAG, "");
                                }
                            } else {
                                Logger2.error(TAG, "receiveShakeHandsEvent contentData null");
                            }
                        } catch (Exception exception) {
                            Logger2.error(TAG, "onReceiveEvent Exception : " + exception.getMessage());
                        }
                    }
                    // Set after parsing whatever its outcome, including a null frame or a caught
                    // exception.
                    handler.state = event;
                } else {
                    // Stored before the check so the error log prints the rejected code.
                    handler.state = event;
                    // 只支持 330：USB 握手
                    if (event != 330) {
                        Logger2.error(TAG, "onTriggerEvent error: not support : " + handler.state);
                    } else {
                        Logger2.info(TAG, "usb shake hands.");
                        handler.shakeHandsByUsb();
                    }
                }
            } else {
                Logger2.error(TAG, "createFromParcelByUsb error.");
            }
        }

        @Override
        public void handle(UwbAdapterManager uwbAdapterManager, UwbFrame frameUtil, short idmTag, boolean isSenderLeft) {
            Logger2.info(TAG, "not imp idm shake hands by uwb ");
        }
    };

}
