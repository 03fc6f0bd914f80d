/*
 * Manages whitelisted USB tag devices through one lazily created instance. A device found by
 * usbListener or enumerateDevices gets permission, then createUsbChannel opens, claims and starts
 * a UsbTransport stored in channels under its vendorId-productId key. postDeviceAttached wires
 * that channel to a ReadDispatcher and a UwbSession kept in hostClient, schedules handler message
 * 1 as a five-second handshake timeout and calls shakeHands. notifyUsbEvent2 cancels that timeout
 * and reports the tag plugged in. If the timeout fires, the handler retries while retryCount is
 * below 2 and then closes the channel. Other handler messages report unplug and login results.
 */
package app.uwb.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.idm.uwb.constant.UwbResultCode;
import com.xiaomi.idm.uwb.proto.MiCloseRange;
import com.xiaomi.mi_connect_service.MiCloseRangeService;
import com.xiaomi.mi_connect_service.MyApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;

import org.bouncycastle.util.encoders.Hex;
import org.json.JSONException;
import org.json.JSONObject;

import text.StringFormatter;
import jalvadex.usb.DeviceConnection;
import jalvadex.usb.JalvaDexCommands;
import uwb.ChannelConsumer;
import uwb.ReadDispatcher;
import uwb.UwbChannel;
import uwb.UsbTransport;
import uwb.UwbSession;
import uwb2.UwbFileProtocol;
import uwb2.UwbFrame;
import usb.whitelist.UsbDeviceHelper;
import usb.whitelist.UsbWhiteListEntry;
import app.uwb.prefs.PrefsStore;
import app.uwb.prefs.UwbKeyStore;

public final class UsbController {
    public static final String TAG = "UwbTemplate-".concat(UsbController.class.getSimpleName());
    /**
     * Volatile, together with the synchronized second check in getInstance, makes the
     * double-checked locking publish a fully constructed instance.
     */
    public static volatile UsbController instance = null;
    public UsbManager usbManager = null;
    public UsbDeviceHelper deviceRegistry = null;
    public PendingIntent permissionIntent = null;
    public Context context = null;
    /**
     * Open channels keyed by channelKey, so vendor 10007 and product 20520 give "10007-20520".
     * Entries are added only after createUsbChannel has claimed the interface, and they are
     * removed through removeUsbChannel.
     */
    public final ConcurrentHashMap<String, UwbChannel> channels = new ConcurrentHashMap<>(8);
    /**
     * Session for the most recently attached channel. isChannelConnected and shakeHands send
     * through it, and each successful postDeviceAttached replaces it.
     */
    public UwbSession hostClient = null;
    /**
     * Must be set before events arrive. enumerateDevices, sendHandlerMsg and notifyUsbEvent only
     * log an error when it is null, so nothing gets scheduled.
     */
    public UsbController.UsbControllerHandler controllerHandler = null;
    /**
     * Set by notifyTagPluggedIn. It is cleared by removeUsbChannel, by a final handshake timeout
     * and by strListener's rebuild path.
     */
    public boolean plugged = false;
    /**
     * Latest attach state. Handler message 1 reuses it to reschedule the timeout and repeat the
     * handshake.
     */
    public UsbController.ChannelState2 channelState = null;
    public StrMonitor strMonitor = null;
    /**
     * Counts handshake attempts for the current device. postDeviceAttached adds one, each timeout
     * retry adds one, and the handler gives up once the count is 2 or more.
     */
    public int retryCount = 0;
    public final UsbStateManager.UsbStateListener usbListener = (device, state) -> {
        Logger2.info(TAG, "onUsbStateChange : devicev:" + device.toString());
        UsbWhiteListEntry entry = UsbDeviceHelper.findWhiteListEntry(device.getVendorId(), device.getProductId());
        if (entry == null) {
            Logger2.info(TAG, "ignore this usbdevice, not in white device list.");
            return;
        }

        Logger2.info(TAG, "usb device in the white list, continue.");
        // States 1 and 3, and any unknown state, leave the switch and reach postDeviceAttached.
        // States 2 and 4 return early, so a detach or permission failure never starts a handshake.
        switch (state) {
            // Stores the attach time under uwb_tag_boot_time before asking for permission. If
            // permission is already held, the channel is created at once inside
            // requestUsbPermission.
            case 1:
                long currentTimeMillis = System.currentTimeMillis();
                PrefsStore prefs = UwbKeyStore.getStore();
                (prefs.editor = prefs.preferences.edit()).putLong("uwb_tag_boot_time", currentTimeMillis);
                prefs.editor.commit();
                this.requestUsbPermission(device, entry);
                break;
            // The channel is closed first. Only device type 1 also raises event 5, which clears
            // every pending handler message and dispatches the unplugged callback.
            case 2:
                this.closeUsbChannel(device);
                if (entry.deviceType == 1) {
                    this.notifyUsbEvent(5);
                }

                return;
            // The channel is created here without the hasPermission check that state 1 goes
            // through.
            case 3:
                this.createUsbChannel(device, entry);
                break;
            // removeUsbChannel forgets the map entry and resets plugged and retryCount without
            // calling close on the channel.
            case 4:
                Logger2.error(TAG, "permission error, remove it");
                this.removeUsbChannel(device);
                return;
            default:
                Logger2.info(TAG, "ignore this state.");
        }

        // Sleeps 500 ms on the calling thread. When a channel exists for the device, it waits
        // another 3000 ms before the handshake.
        this.postDeviceAttached(device, entry);
    };
    /**
     * Runs when the STR boot broadcast arrives. If channels exist, isChannelConnected decides
     * whether to rebuild the channel from scratch or just report the tag as plugged in again.
     */
    public final StrMonitor.StrBootListener strListener = () -> {
        Logger2.debug(TAG, "onSTRStateChange");
        if (this.channels.size() > 0) {
            String usbChannelKey = "";
            UwbChannel channel = null;
            if (this.channels.containsKey("10007-20520")) {
                usbChannelKey = "10007-20520";
                channel = this.channels.get("10007-20520");
            }
            // If both known keys are present, this second check wins, so channel and usbChannelKey
            // end up referring to "10007-20521".
            if (this.channels.containsKey("10007-20521")) {
                usbChannelKey = "10007-20521";
                channel = this.channels.get("10007-20521");
            }
            // Rebuild path: the stale channel is closed and forgotten, and the counters are reset,
            // so enumerateDevices starts a fresh permission, channel and handshake cycle.
            if (!this.isChannelConnected()) {
                Logger2.info(TAG, "screenOnForStr not channle,created again");
                if (channel != null) {
                    channel.close();
                }
                this.channels.remove(usbChannelKey);
                this.retryCount = 0;
                this.plugged = false;
                enumerateDevices();
            } else {
                Logger2.info(TAG, "screenOnForStr channel already ");
                this.notifyUsbEvent2();
            }
        } else {
            // No channel exists yet, so the current device list is scanned the same way as at
            // init.
            enumerateDevices();
        }
    };

    public UsbController() {
        Collections.synchronizedSet(new HashSet<>());
    }

    /**
     * Reports the tag as plugged in. plugged is set, and every pending handler message is dropped,
     * including the handshake timeout and any login timeout. An onTagPluggedIn callback is then
     * dispatched with 3 as the last argument.
     */
    public static void notifyTagPluggedIn(UsbController controller) {
        Logger2.info(TAG, "pluggedUpEvent", new Object[0]);
        controller.plugged = true;
        Handler handler = controller.controllerHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        MiCloseRange.CallbackMessage message = MiCloseRange.CallbackMessage.newBuilder().setName("onTagPluggedIn").build();
        MiCloseRangeService.getInstance(controller.context).dispatchData((byte) -1, message.toByteArray(), 3);
    }

    /**
     * The unsynchronized first check skips the lock once the instance exists; the second check
     * inside the lock stops two threads creating it.
     */
    public static UsbController getInstance() {
        if (instance == null) {
            synchronized (UsbController.class) {
                if (instance == null) {
                    instance = new UsbController();
                }
            }
        }

        return instance;
    }

    /**
     * For vendor 10007 and product 20521 this returns "10007-20521", the key format used in
     * channels.
     */
    public static String channelKey(UsbDevice device) {
        return device.getVendorId() + "-" + device.getProductId();
    }

    /**
     * The work is posted to controllerHandler and done under this object's lock. It runs on the
     * handler's looper and never overlaps another enumeration.
     */
    public final void enumerateDevices() {
        Handler handler = this.controllerHandler;
        if (handler != null) {
            handler.post(() -> {
                synchronized (this) {
                    Logger2.warn(TAG, "enumerate usb devices when init");
                    Map<String, UsbDevice> deviceList = this.usbManager.getDeviceList();
                    if (deviceList != null) {
                        Logger2.info(TAG, "usb size:" + deviceList.size());
                        UsbWhiteListEntry entry = null;
                        UsbDevice device = null;
                        // Stops at the first whitelisted device. If none matches, entry stays null
                        // and the device scanned last is left unused.
                        for (Map.Entry<String, UsbDevice> deviceEntry : deviceList.entrySet()) {
                            device = deviceEntry.getValue();
                            Logger2.debug(TAG, "enumerate device : " + device.toString());
                            entry = UsbDeviceHelper.findWhiteListEntry(device.getVendorId(), device.getProductId());
                            if (entry != null) {
                                Logger2.debug(TAG, "find white usb device");
                                break;
                            }

                            Logger2.info(TAG, "ignore usb device in init enumerating");
                        }

                        // Same steps as usbListener state 1 followed by postDeviceAttached, so an
                        // already attached tag is handled as if it had just been plugged in.
                        if (entry != null) {
                            Logger2.info(TAG, "create doInitEnumerate channel");
                            long currentTimeMillis = System.currentTimeMillis();
                            PrefsStore prefs = UwbKeyStore.getStore();
                            (prefs.editor = prefs.preferences.edit()).putLong("uwb_tag_boot_time", currentTimeMillis);
                            prefs.editor.commit();
                            this.requestUsbPermission(device, entry);
                            this.postDeviceAttached(device, entry);
                        }
                        return;
                    }
                    Logger2.error(TAG, "doInitEnumerate devices is null");
                }
            });
        } else {
            Logger2.error(TAG, "mUsbControllerHandler is null", new Object[0]);
        }
    }

    /**
     * Fills the helper's endpoint fields from the device and builds a UsbTransport for device
     * types 1 and 2. It then opens the device and claims the interface. Only a fully started
     * transport is stored in channels; any failure after the transport is built closes it.
     */
    public final void createUsbChannel(UsbDevice device, UsbWhiteListEntry entry) {
        UsbDeviceHelper helper = this.deviceRegistry;
        String helperTag = UsbDeviceHelper.TAG;
        UsbTransport channel;
        if (device == null) {
            Logger2.error(helperTag, "usbDevice is null, check it.");
            channel = null;
        } else {
            int interfaceCount = device.getInterfaceCount();
            // Resets the fields so endpoints from a previously handled device cannot carry over.
            // The null checks in the loops depend on starting from null.
            helper.inEndpoint = null;
            helper.outEndpoint = null;
            helper.usbInterface = null;
            // In this mode only the interface with id 0 is examined; every other interface just
            // logs.
            if (DeviceConstants.isDasboot()) {
                Logger2.debug(helperTag, "device type : " + DeviceConstants.isDasboot());
                for (int i = 0; i < interfaceCount; i++) {
                    UsbInterface usbInterface = device.getInterface(i);
                    if (usbInterface.getId() == 0) {
                        Logger2.info(helperTag, "dasbootUsbInterface value : " + usbInterface.toString());
                        if (usbInterface.getInterfaceClass() == entry.interfaceClass) {
                            int endpointCount = usbInterface.getEndpointCount();
                            // Exactly two endpoints are required: one interrupt IN and one
                            // interrupt OUT, whose addresses must match the white-list entry.
                            if (endpointCount != 2) {
                                Logger2.debug(helperTag, "Interface endpoint count != 2");
                            } else {
                                for (int j = 0; j < endpointCount; j++) {
                                    UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                                    // Only null fields are filled, so the first matching
                                    // endpoint is kept.
                                    if (helper.inEndpoint == null && endpoint.getDirection() == UsbConstants.USB_DIR_IN && endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT
                                            && endpoint.getAddress() == entry.inEndpointAddress) {
                                        helper.inEndpoint = endpoint;
                                    }
                                    if (helper.outEndpoint == null && endpoint.getDirection() == UsbConstants.USB_DIR_OUT && endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT
                                            && endpoint.getAddress() == entry.outEndpointAddress) {
                                        helper.outEndpoint = endpoint;
                                    }
                                    // Set on every pass, so usbInterface ends as the last
                                    // interface that had a matching class and two endpoints.
                                    helper.usbInterface = usbInterface;
                                }
                            }
                        }
                    } else {
                        Logger2.info(helperTag, "not find dasboot device.");
                    }
                }
            } else {
                // Any interface with the white-listed class is considered here, whatever its id.
                for (int i = 0; i < interfaceCount; i++) {
                    UsbInterface usbInterface = device.getInterface(i);
                    if (usbInterface.getInterfaceClass() == entry.interfaceClass) {
                        int endpointCount = usbInterface.getEndpointCount();
                        if (endpointCount != 2) {
                            Logger2.debug(helperTag, "Interface endpoint count != 2");
                        } else {
                            for (int j = 0; j < endpointCount; j++) {
                                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                                if (helper.inEndpoint == null && endpoint.getDirection() == UsbConstants.USB_DIR_IN && endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT
                                        && endpoint.getAddress() == entry.inEndpointAddress) {
                                    helper.inEndpoint = endpoint;
                                }
                                if (helper.outEndpoint == null && endpoint.getDirection() == UsbConstants.USB_DIR_OUT && endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT
                                        && endpoint.getAddress() == entry.outEndpointAddress) {
                                    helper.outEndpoint = endpoint;
                                }
                                helper.usbInterface = usbInterface;
                            }
                        }
                    }
                }
            }
            int deviceType = entry.deviceType;
            // Other device types produce no transport, so the method ends at the final error log.
            if (deviceType != 1 && deviceType != 2) {
                Logger2.info(helperTag, "ingore this white list device.");
                channel = null;
            } else {
                Logger2.info(helperTag, "Find usb hid device.");
                UsbInterface usbInterface = helper.usbInterface;
                UsbEndpoint outEndpoint = helper.outEndpoint;
                UsbEndpoint inEndpoint = helper.inEndpoint;
                UsbManager manager = helper.usbManager;
                // The endpoints may still be null if no match was found. The transport is built
                // anyway, and its interface is checked for null below.
                channel = new UsbTransport(manager, usbInterface, outEndpoint, inEndpoint);
            }
            Logger2.debug(helperTag, "IUsbChannel creator" + channel);
        }
        if (channel != null) {
            String channelTag = UsbTransport.TAG;
            Logger2.info(channelTag, "UsbBussiness Channel", new Object[0]);
            UsbInterface usbInterface = channel.mInterface;
            if (usbInterface == null) {
                Logger2.error(channelTag, "mUsbInterface is null.");
            } else {
                UsbManager manager = channel.mUsbManager;
                if (manager != null) {
                    // openDevice returns null when the device cannot be opened, which leads to the
                    // error path below.
                    channel.mConnection = manager.openDevice(device);
                }
                UsbDeviceConnection connection = channel.mConnection;
                if (connection == null) {
                    Logger2.error(channelTag, "error: start mConnection null.");
                } else {
                    // Passing true force-claims the interface, disconnecting a kernel driver bound
                    // to it if necessary.
                    if (connection.claimInterface(usbInterface, true)) {
                        channel.mConnection.setInterface(usbInterface);
                        (channel.mRequest = new UsbRequest()).initialize(channel.mConnection, channel.mInEpt);
                        channel.bEnable = true;
                        channel.start();
                        // Same key format as channelKey, so postDeviceAttached and closeUsbChannel
                        // can find the channel.
                        String usbChannelKey = device.getVendorId() + "-" + device.getProductId();
                        this.channels.put(usbChannelKey, channel);
                        return;
                    }
                    Logger2.error(channelTag, "claimInterface error, check it.");
                }
            }
            // Reached when the interface is null, openDevice failed or the claim was refused. The
            // half-built transport is closed and nothing is stored.
            Logger2.error(TAG, "ceateUsbChannel error");
            channel.close();
            return;
        }
        Logger2.error(TAG, "ceateUsbChannel iUsbChannel error.");
    }

    /**
     * Sends a plaintext frame through hostClient with command -1, an empty command array and a
     * fixed address. It returns whether sendData reported success, or false when no session
     * exists.
     */
    public final boolean isChannelConnected() {
        if (this.hostClient != null) {
            byte[] address = Hex.decode("feff");
            byte[] idmHeader = UwbUtils.getIdmHeader((byte) 1, (byte) 0);
            // The frame needs a three-byte header; any other length throws instead of sending.
            if (idmHeader == null || idmHeader.length != 3) {
                throw new IllegalArgumentException("idmHeaderBytes length illegal argument");
            }

            byte[] commands = new byte[0];
            UwbFrame frame = new UwbFrame();
            frame.needEncrypt = false;
            frame.idmHeader = idmHeader;
            frame.command = -1;
            frame.commands = commands;
            frame.address = address;
            boolean connected = this.hostClient.sendData(frame.toPlainTextProtocol());
            Logger2.debug(TAG, StringAppendHelper.appendBoolean("isChannelConnected responseCode : ", connected));
            if (connected) {
                return true;
            }

            return false;
        } else {
            Logger2.debug(TAG, "isChannelConnected mCurrentUsbHostClient is null");
            return false;
        }
    }

    public final void notifyUsbEvent(int eventId) {
        Logger2.info(TAG, StringFormatter.concat(eventId, "notifyUsbEvent eventId :"), new Object[0]);
        // Maps event ids to handler work. 5 clears all pending messages and then sends unplug. 6
        // and 7 cancel the login timeout (message 8) before reporting success or failure. 8
        // restarts that timeout at 5 s. 9 cancels the handshake timeout, and 2 reports the tag
        // plugged in.
        switch (eventId) {
            case 2:
                this.notifyUsbEvent2();
                break;
            case 5:
                if (this.controllerHandler != null) {
                    this.controllerHandler.removeCallbacksAndMessages(null);
                    this.controllerHandler.sendEmptyMessage(5);
                } else {
                    Logger2.error(TAG, "notifyUsbEvent mUsbControllerHandler error.");
                }
                break;
            case 6:
                if (this.controllerHandler != null) {
                    this.controllerHandler.removeMessages(8);
                    this.controllerHandler.sendEmptyMessage(6);
                } else {
                    Logger2.error(TAG, "notifyUsbEvent mUsbControllerHandler error.");
                }
                break;
            case 7:
                if (this.controllerHandler != null) {
                    this.controllerHandler.removeMessages(8);
                    this.controllerHandler.sendEmptyMessage(7);
                } else {
                    Logger2.error(TAG, "notifyUsbEvent mUsbControllerHandler error.");
                }
                break;
            case 8:
                if (this.controllerHandler != null) {
                    this.controllerHandler.removeMessages(8);
                    // Removing first means repeated calls push the timeout back instead of queuing
                    // several.
                    this.controllerHandler.sendEmptyMessageDelayed(8, 5000L);
                } else {
                    Logger2.error(TAG, "notifyUsbEvent mUsbControllerHandler error.");
                }
                break;
            case 9:
                if (this.controllerHandler != null) {
                    this.controllerHandler.removeMessages(1);
                }
                break;
            default:
                Logger2.info(TAG, StringFormatter.concat(eventId, "notifyUsbEvent eventid ignore : "));
                break;
        }

    }

    /**
     * Needs the channel already stored by createUsbChannel; otherwise only the 500 ms sleep and a
     * log happen. The 3000 ms sleep falls between attaching the session and the first handshake.
     */
    public final void postDeviceAttached(UsbDevice device, UsbWhiteListEntry entry) {
        Logger2.warn(TAG, "postDeviceAttached");

        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            Logger2.error(TAG, "InterruptedException error : " + e.getMessage());
        }

        Logger2.info(TAG, "postDeviceAttached size : " + this.channels.size());
        if (this.channels.size() > 0) {
            String usbChannelKey = channelKey(device);
            Logger2.debug(TAG, "get usbChannelKey : " + usbChannelKey);
            if (this.channels.containsKey(usbChannelKey)) {
                UwbChannel channel = this.channels.get(usbChannelKey);
                ReadDispatcher dispatcher = new ReadDispatcher();
                // Holds up to 50 reads that arrive before a listener is set. They are drained
                // below once the session is attached.
                dispatcher.readQueue = new ArrayBlockingQueue<>(50);
                dispatcher.channel = channel;
                channel.setReadCallback(dispatcher);
                UwbSession session = new UwbSession();
                session.uwbChannel = null;
                session.context = null;
                session.sessions = new ArrayList<>();
                session.uwbChannel = dispatcher;
                session.context = this.context;
                Logger2.info(UwbSession.TAG, "UsbHostClient start.");
                ReadDispatcher sessionDispatcher = session.uwbChannel;
                if (sessionDispatcher != null) {
                    synchronized (sessionDispatcher) {
                        sessionDispatcher.listener = session;
                        // deliver data that arrived before the session was attached
                        while (sessionDispatcher.readQueue.size() > 0) {
                            byte[] data = (byte[]) sessionDispatcher.readQueue.poll();
                            if (data != null) {
                                ((UwbSession) sessionDispatcher.listener).onReceive(data);
                            }
                        }
                    }
                }
                // From here on, isChannelConnected and shakeHands use this session; the previous
                // hostClient is replaced.
                this.hostClient = session;

                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    Logger2.error(TAG, "InterruptedException error : " + e.getMessage());
                }

                // A fresh state per attach is carried by handler message 1, so a later final
                // timeout closes this device.
                ChannelState2 state = new ChannelState2();
                this.channelState = state;
                state.device = device;
                // With retryCount reset to 0, the first attempt counts 1. The first timeout
                // retries and makes it 2, and the second timeout closes the channel.
                ++this.retryCount;
                // The 5 s timeout is scheduled before the handshake is sent, so a quick reply
                // still finds message 1 to cancel.
                this.sendHandlerMsg(state);
                this.shakeHands(this.channelState, entry.deviceType);
            } else {
                Logger2.info(TAG, "mUsbChannelArrays not contain usbChannelKey");
            }
        }

    }

    /**
     * Forgets the channel and resets plugged and retryCount. closeUsbChannel calls close on the
     * channel before calling this.
     */
    public final void removeUsbChannel(UsbDevice device) {
        String usbChannelKey = channelKey(device);
        if (this.channels.containsKey(usbChannelKey)) {
            Logger2.info(TAG, "removeUsbChannel success.", new Object[0]);
            UwbChannel channel = this.channels.get(usbChannelKey);
            this.channels.remove(usbChannelKey);
            this.plugged = false;
            this.retryCount = 0;
        }

    }

    /**
     * Sends message 1 with the state as obj, delivered after 5000 ms unless notifyUsbEvent2, event
     * 9 or notifyTagPluggedIn removes it first.
     */
    public final void sendHandlerMsg(UsbController.ChannelState2 state) {
        if (this.controllerHandler != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.arg1 = 0;
            message.obj = state;
            this.controllerHandler.sendMessageDelayed(message, 5000L);
        } else {
            Logger2.error(TAG, "sendHandlerMsg mUsbControllerHandler null", new Object[0]);
        }

    }

    /**
     * Cancels the handshake timeout and reports the tag plugged in on the handler thread rather
     * than the caller's.
     */
    public final void notifyUsbEvent2() {
        if (this.controllerHandler != null) {
            this.controllerHandler.removeMessages(1);
            this.controllerHandler.post(() -> notifyTagPluggedIn(this));
        } else {
            Logger2.error(TAG, "notifyUsbEvent mUsbControllerHandler error.", new Object[0]);
        }

    }

    /**
     * Type 2 sends a JSON info message through the DeviceConnection singleton. Type 1 runs the
     * handler registered for command 74. Any other type closes the device's channel.
     */
    public final void shakeHands(UsbController.ChannelState2 state, int deviceType) {
        if (deviceType != 1) {
            if (deviceType != 2) {
                Logger2.error(TAG, "this device type not in white list, close channel.");
                this.closeUsbChannel(state.device);
            } else {
                DeviceConnection connection = DeviceConnection.Holder.INSTANCE;
                // The connection is given the current session first. The write below is only
                // attempted when that session is non-null.
                connection.accept(this.hostClient);
                JSONObject object = new JSONObject();

                try {
                    // Builds {"m":"IDM_info","p":{"idmid":"ABCDEF","idmversion":196608}} as the
                    // handshake body.
                    object.put("m", "IDM_info");
                    JSONObject params = new JSONObject();
                    params.put("idmid", "ABCDEF");
                    params.put("idmversion", 196608);
                    object.put("p", params);
                    Logger2.debug("JalvaDexDataProcessor", "shakehands content : " + object.toString());
                } catch (JSONException e) {
                    Logger2.error("JalvaDexDataProcessor", "shakeHandsByUsb JSONException : " + e.getMessage());
                    return;
                }
                String content = object.toString();
                if (connection.session != null && !TextUtils.isEmpty(content)) {
                    try {
                        byte[] header = JalvaDexCommands.magicBytes;
                        byte[] command = JalvaDexCommands.versionBytes;
                        byte[] bytes = content.getBytes("UTF-8");
                        // The UTF-8 body is framed with the fixed header and tag bytes from
                        // JalvaDexCommands before writing.
                        UwbFileProtocol protocol = new UwbFileProtocol();
                        protocol.header = header;
                        protocol.tag = command;
                        protocol.content = bytes;
                        connection.writeDataToDevice(protocol.toUwbPlainText());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Logger2.error("JalvaDexDataProcessor", "onShakeHandsEvent exception : " + e.getMessage());
                    }
                }
            }
        } else {
            // When no handler is registered for 74, nothing is sent. The pending timeout then
            // retries and finally closes the channel.
            if (UwbCommandMap.commandHandlers.containsKey(74)) {
                Logger2.debug(TAG, "shakeHandsByUsb IdmInfo.");
                UwbCommandMap.commandHandlers.get(74).onEvent(this.hostClient, null, false, 330);
            }
        }

    }

    /**
     * Only device types 1 and 2 go further. With permission the channel is created at once.
     * Otherwise permission is requested with permissionIntent, and no channel exists until a later
     * event creates it.
     */
    public final void requestUsbPermission(UsbDevice device, UsbWhiteListEntry entry) {
        int deviceType = entry.deviceType;
        if (deviceType != 1 && deviceType != 2) {
            Logger2.info(TAG, "ingore this device type, because not support in white list.");
        } else if (this.usbManager.hasPermission(device)) {
            Logger2.info(TAG, "has hasPermission.");
            this.createUsbChannel(device, entry);
        } else {
            Logger2.info(TAG, "has not hasPermission.");
            this.usbManager.requestPermission(device, this.permissionIntent);
        }

    }

    /**
     * Detaches the session first so no more reads reach it and tells each consumer with null. It
     * then closes and removes the stored channel.
     */
    public final void closeUsbChannel(UsbDevice device) {
        String usbChannelKey = channelKey(device);
        if (TextUtils.isEmpty(usbChannelKey)) {
            Logger2.error(TAG, "getChannelKey error, check it.");
        } else {
            UwbSession session = this.hostClient;
            if (session != null) {
                synchronized (session) {
                    ReadDispatcher dispatcher = session.uwbChannel;
                    if (dispatcher != null) {
                        dispatcher.channel.setReadCallback(null);
                        session.uwbChannel = null;
                    }
                    // Each consumer receives null, and the list is cleared so the session holds
                    // none afterwards.
                    for (ChannelConsumer consumer : (ArrayList<ChannelConsumer>) session.sessions) {
                        consumer.accept(null);
                    }
                    session.sessions.clear();
                }
            }

            // Devices without a stored channel need no close, which also covers a second detach
            // for the same device.
            if (this.channels.containsKey(usbChannelKey)) {
                UwbChannel channel = this.channels.get(usbChannelKey);
                if (channel != null) {
                    channel.close();
                }

                this.removeUsbChannel(device);
            } else {
                Logger2.info(TAG, "idm not need to handle detach event.");
            }
        }

    }

    /**
     * Carries the device through handler message 1 so the timeout knows which channel to close.
     */
    public final class ChannelState2 {
        public UsbDevice device;
    }

    public final class UsbControllerHandler extends Handler {
        public UsbControllerHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the looper given to the constructor, so every case reads and changes controller
         * state from that thread.
         */
        @Override
        public final void handleMessage(@NonNull Message message) {
            if (message == null) {
                Logger2.error(TAG, "handleMessage msg is null");

            } else {
                Logger2.debug(TAG, "handleMessager msg.what:" + message.what);
                switch (message.what) {
                    // Handshake timeout: while retryCount is below 2 the timeout is rescheduled
                    // and the handshake repeated. Otherwise plugged is cleared and the device in
                    // the message is closed.
                    case 1:
                        Logger2.info(TAG, "handleMessage retryCount : " + retryCount);
                        if (retryCount < 2) {
                            Logger2.info(TAG, "send taginfo, retry again,");
                            retryCount++;
                            sendHandlerMsg(channelState);
                            // The retry uses the handshake that matches the device type.
                            UsbWhiteListEntry retryEntry = UsbDeviceHelper.findWhiteListEntry(
                                    channelState.device.getVendorId(), channelState.device.getProductId());
                            shakeHands(channelState, retryEntry != null ? retryEntry.deviceType : 1);
                            break;
                        }

                        Logger2.debug(TAG, "UsbController shakehands error, stop channel");
                        plugged = false;
                        // The device comes from the message, not channelState, so the final
                        // timeout closes the device it was scheduled for.
                        Object state = message.obj;
                        if (state instanceof ChannelState2) {
                            closeUsbChannel(((ChannelState2) state).device);
                        }
                        break;
                    case 2:
                        notifyTagPluggedIn(UsbController.this);
                        break;
                    // Event 5 from notifyUsbEvent arrives here after all other pending messages
                    // were cleared.
                    case 5:
                        Logger2.debug(TAG, "UWB_USB_DETACHED_EVENT");
                        MiCloseRange.CallbackMessage unplugged = MiCloseRange.CallbackMessage.newBuilder().setName("onTagUnplugged").build();
                        MiCloseRangeService.getInstance(context).dispatchData((byte) -1, unplugged.toByteArray(), 3);
                        break;
                    case 6:
                        // Login success is reported with 2 as the last argument; cases 7 and 8
                        // send the failure code the same way.
                        MiCloseRange.UwbCommandResult success = MiCloseRange.UwbCommandResult.newBuilder().setName("onEstablishSecurityLineStatus").setStatus(UwbResultCode.UWB_LOGIN_SUCCESS.getCode()).build();
                        MiCloseRangeService.getInstance(context).dispatchData((byte) -1, success.toByteArray(), 2);
                        break;
                    case 7:
                        MiCloseRange.UwbCommandResult failure = MiCloseRange.UwbCommandResult.newBuilder().setName("onEstablishSecurityLineStatus").setStatus(UwbResultCode.UWB_LOGIN_FAIL.getCode()).build();
                        MiCloseRangeService.getInstance(context).dispatchData((byte) -1, failure.toByteArray(), 2);
                        break;
                    // Login timeout from event 8: it fires only if no success or failure event
                    // removed it within 5 s.
                    case 8:
                        Logger2.debug(TAG, "loginFailedByTimeOut");
                        MiCloseRange.UwbCommandResult timeout = MiCloseRange.UwbCommandResult.newBuilder().setName("onEstablishSecurityLineStatus").setStatus(UwbResultCode.UWB_LOGIN_FAIL.getCode()).build();
                        MiCloseRangeService.getInstance(MyApplication.getContext()).dispatchData((byte) -1, timeout.toByteArray(), 2);
                        break;
                    default:
                        Logger2.info(TAG, "ignore other code: " + message.what);
                }

            }
        }
    }
}
