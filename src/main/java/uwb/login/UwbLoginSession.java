/*
 * Runs a four-step login handshake (commands 32 to 35: P1, D1, P2, D2) over a USB session or a UWB
 * adapter channel. Each frame that reaches the static callback gets a fresh session, which stores
 * the frame and either starts a step (dispatchSend) or answers a received one (dispatchReceive).
 * Work is posted to a handler on the close-range looper, so the steps run one at a time on that
 * thread. The steps never pass data to each other directly. They share the phone random, device
 * random, authenticate key and derived secret keys through UwbKeyStore, so P2 and D2 only work
 * after the earlier steps have stored their values.
 */
package uwb.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.uwb.prefs.UwbKeyStore;
import app.uwb.usb.ProtocolSender;
import app.uwb.usb.UsbController;
import app.uwb.usb.UwbDevice;
import app.uwb.usb.UwbDeviceManager;
import app.uwb.usb.UwbUtils;
import app.uwb.task.UwbAdapterManager;
import app.ble3.Logger2;

import com.xiaomi.idm.uwb.constant.UwbResultCode;
import com.xiaomi.idm.uwb.proto.MiCloseRange;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.MiCloseRangeService;
import com.xiaomi.mi_connect_service.CloseRangeThread;

import uwb.UwbSession;

import uwb2.Hkdf;
import uwb2.UwbFrame;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import org.bouncycastle.util.encoders.Hex;

/**
 * Each instance handles exactly one frame: the one given to setProtocolSource. The type argument
 * only records which kind of client was passed in, because every sender method checks the client
 * with instanceof before casting it.
 */
public final class UwbLoginSession<T> extends ProtocolSender {
    public static final String TAG = "UwbTemplate-" + UwbLoginSession.class.getSimpleName();
    /**
     * Runs every posted login step and handles the timeout message. It is created on the
     * close-range looper, so the steps run one after another on that thread.
     */
    public final TimeoutHandler handler;
    /**
     * Read only by the UwbAdapterManager branches, which pass it to sendPayload. The USB path
     * always sets it to 0.
     */
    public short channelId;

    /**
     * The frame currently being handled. Its command, commands payload, idmHeader and address feed
     * every step, so it must be set before any step runs.
     */
    public UwbFrame protocol;
    public T client; // UwbSession or UwbAdapterManager

    /**
     * Takes Object and does an unchecked cast to T, so a wrong client type is not caught here; the
     * senders' instanceof checks decide what is actually sent. A null client throws before the
     * handler is created.
     */
    public UwbLoginSession(Object client) {
        protocol = null;
        this.client = null;
        if (client == null) {
            throw new IllegalArgumentException("usbHostClient is null");
        }
        this.client = (T) client;
        this.handler = new TimeoutHandler(CloseRangeThread.obtainLooper());
    }

    /**
     * Locks on the session so the two fields are written together. The callback calls this before
     * dispatching, so the posted task sees the frame when it runs.
     */
    public static void setProtocolSource(UwbLoginSession session, short channelId, UwbFrame protocol) {
        synchronized (session) {
            // A null frame is logged and the previous protocol is kept; on a new session that is
            // still null. The channel id is updated either way.
            if (protocol != null) {
                session.protocol = protocol;
            } else {
                Logger2.error(TAG, "setUwbFileProtocolSource uwbFileProtocol null");
            }
            session.channelId = channelId;
        }
    }

    /**
     * Starts the step named by the frame's command, so command 32 begins a login with P1. It
     * returns true when the command is 32 to 35 and a task was posted, and false for anything
     * else, without doing any work.
     */
    public final boolean dispatchSend(UwbFrame uwbProtocol) {
        switch (uwbProtocol.command) {
            case 32: // login P1
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        sendLoginP1();
                    }
                });
                return true;
            case 33: // login D1
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        sendLoginD1();
                    }
                });
                return true;
            case 34: // login P2
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        sendLoginP2();
                    }
                });
                return true;
            case 35: // login D2
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        sendPhoneD2();
                    }
                });
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Answers a received step with the next one. For example, a received D1 (33) posts
     * sendLoginP2, and a received D2 (35) ends the exchange in onReceiveLoginD2. It returns false
     * and does nothing for commands outside 32 to 35.
     */
    public final boolean dispatchReceive(UwbFrame uwbProtocol) {
        switch (uwbProtocol.command) {
            case 32: // login P1 received, answer with D1
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        sendLoginD1();
                    }
                });
                return true;
            case 33: // login D1 received, answer with P2
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        sendLoginP2();
                    }
                });
                return true;
            case 34: // login P2 received, answer with D2
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        sendPhoneD2();
                    }
                });
                return true;
            case 35: // login D2 received
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        onReceiveLoginD2();
                    }
                });
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Only message code 666 has an effect, which reports a login failure. Any other message is
     * ignored.
     */
    public final class TimeoutHandler extends Handler {
        public TimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(@NonNull Message msg) {
            if (msg == null) {
                Logger2.debug(TAG, "error: handleMessage msg null");
            } else if (msg.what == 666) { // login timeout
                loginFailedByTimeOut();
            }
        }
    }

    /**
     * Builds the 20-byte P1 payload (login type, uid hash, fresh phone random) and sends it as a
     * plain-text frame with command 32. The phone random is also saved because P2 and D2 read it
     * back later.
     */
    private void sendLoginP1() {
        T currentClient = this.client;
        Object[] startArgs = new Object[0];
        Logger2.debug(TAG, "UWBPERFORMANCE-11-idm-session-login-start", startArgs);
        UsbController.getInstance().notifyUsbEvent(8);
        // A new SecureRandom value is drawn on every P1, so each login uses different session
        // keys.
        byte[] phoneRandomBytes = new byte[16];
        new SecureRandom().nextBytes(phoneRandomBytes);
        String phoneRandom = Hex.toHexString(phoneRandomBytes);
        // Saved as hex under uwb_login_phone_random. P2 and D2 rebuild their key-derivation and
        // confirm inputs from this stored value, not from the frame.
        UwbKeyStore.getStore().putString("uwb_login_phone_random", phoneRandom);
        String uidHashHex = UwbKeyStore.getStore().getString("uid_hash");
        byte[] uidhash;
        // When no uid hash is stored, the value stays null here and is replaced below, so P1 still
        // goes out.
        if (TextUtils.isEmpty(uidHashHex)) {
            Object[] errorArgs = new Object[0];
            Logger2.error(UwbKeyStore.TAG, "getUidHashValue error", errorArgs);
            uidhash = null;
        } else {
            uidhash = Hex.decode(uidHashHex);
        }
        // Defaults to 0 when the preference is unset. D1 treats 0 as the member key path and 1 as
        // the stranger key path.
        int loginType =
                UwbKeyStore.getStore().preferences.getInt("uwb_login_type", 0);
        Object[] typeArgs = new Object[0];
        Logger2.debug(TAG, "sendLoginP1 loginType value :" + loginType, typeArgs);
        if (uidhash == null) {
            Object[] defaultArgs = new Object[0];
            // The fallback hex decodes to three bytes, the same width D1 expects for the uid hash
            // at offsets 1 to 3.
            Logger2.debug(TAG, "sendLo`ginP1 uidHash is null, default 000000", defaultArgs);
            uidhash = Hex.decode("000000");
        }
        // The layout is 1 + 3 + 16 = 20 bytes. For example, login type 1, uid hash aabbcc and
        // random r give 01 aabbcc r0..r15. A uid hash that does not decode to exactly three bytes
        // breaks this layout: a longer one makes put overflow.
        ByteBuffer loginPayload = ByteBuffer.allocate(20);
        loginPayload.put((byte) (loginType & 255));
        loginPayload.put(uidhash);
        loginPayload.put(phoneRandomBytes);
        byte[] idmHeaderBytes = this.protocol.idmHeader;
        // The stored frame's header must be exactly three bytes. Byte 2 also picks the adapter
        // destination below. Any other length throws.
        if (idmHeaderBytes != null && idmHeaderBytes.length == 3) {

            byte[] idmContents = loginPayload.array();
            if (currentClient instanceof UwbSession) {
                byte[] destinationBytes = Hex.decode("feff");
                UwbFrame frame = new UwbFrame();
                frame.needEncrypt = false;
                frame.idmHeader = idmHeaderBytes;
                frame.command = 32;
                frame.commands = idmContents;
                frame.address = destinationBytes;
                ((UwbSession) currentClient).sendData(frame.toPlainTextProtocol());

            } else if (currentClient instanceof UwbAdapterManager) {
                Logger2.debug(TAG, "UwbController sendLoginP1");
                byte[] destinationBytes;
                // On the adapter path the destination depends on header byte 2: 1 selects 01
                // (logged as hid), anything else selects 03 (logged as tag). The USB path always
                // uses feff.
                if (idmHeaderBytes[2] == 1) {
                    Logger2.info(TAG, "login to hid");
                    destinationBytes = Hex.decode("01");
                } else {
                    Logger2.info(TAG, "login to tag");
                    destinationBytes = Hex.decode("03");
                }

                UwbAdapterManager uwbAdapterManager = (UwbAdapterManager) currentClient;
                short channel = this.channelId;

                UwbFrame frame = new UwbFrame();
                frame.needEncrypt = false;
                frame.idmHeader = idmHeaderBytes;
                frame.command = 32;
                frame.commands = idmContents;
                frame.address = destinationBytes;
                uwbAdapterManager.sendPayload(channel, frame.toPlainTextProtocol());
            }

        } else {
            // This is thrown inside the posted task, not caught here.
            throw new IllegalArgumentException("idmHeaderBytes length illegal argument");
        }
    }

    /**
     * Handles a received P1. It parses the type, uid hash and phone random, derives the
     * authenticate key and then four secrets from both randoms, and replies with command 33
     * carrying the device random and a 16-byte confirm. Every failure inside the try is logged,
     * not thrown.
     */
    public final void sendLoginD1() {
        String salt;
        byte[] authenticateKey;
        T currentClient = this.client;
        Object[] logArgs = new Object[0];
        Logger2.debug(TAG, "sendLoginD1", logArgs);
        UwbFrame uwbProtocol = this.protocol;
        byte[] strangerKey = null;
        if (uwbProtocol != null) {
            byte[] commands = uwbProtocol.commands;
            if (commands != null) {
                try {
                    // Offsets mirror the P1 layout: byte 0 is the type, bytes 1 to 3 are the uid
                    // hash, bytes 4 to 19 are the phone random. A payload shorter than 20 bytes
                    // throws here and lands in the catch below.
                    byte loginType = commands[0];
                    byte[] uidHash = new byte[3];
                    System.arraycopy(commands, 1, uidHash, 0, 3);
                    byte[] bytePhoneRandom = new byte[16];
                    System.arraycopy(commands, 4, bytePhoneRandom, 0, 16);
                    String phoneRandom = Hex.toHexString(bytePhoneRandom);
                    UwbKeyStore.getStore().putString("uwb_login_phone_random", phoneRandom);
                    // The type picks both the stored key and the salt string. Any value other than
                    // 0 or 1 stops D1 with no reply.
                    if (loginType == 0) {
                        String infoExpand =
                                UwbKeyStore.getStore().getString("dev_member_stranger_key");
                        if (TextUtils.isEmpty(infoExpand)) {
                            Object[] memberKeyArgs = new Object[0];
                            Logger2.error(UwbKeyStore.TAG, "getMemberStrangerKey error.", memberKeyArgs);
                            strangerKey = null;
                        } else {
                            strangerKey = Hex.decode(infoExpand);
                        }
                        salt = "uwb_member_specific_secret";

                    } else if (loginType == 1) {

                        String stranger_key = UwbKeyStore.getStore().getString("stranger_key");

                        if (TextUtils.isEmpty(stranger_key)) {
                            Object[] strangerKeyArgs = new Object[0];
                            Logger2.error(UwbKeyStore.TAG, "getStrangerKey error.", strangerKeyArgs);
                            strangerKey = null;
                        } else {
                            strangerKey = Hex.decode(stranger_key);
                        }
                        salt = "uwb_stranger_specific_secret";

                    } else {
                        Logger2.error(TAG, "loginType value error.");
                        return;
                    }
                    // A missing stored key stops D1 before any derivation, so no reply is sent.
                    if (strangerKey == null || TextUtils.isEmpty(salt)) {
                        Logger2.error(TAG, "sendLoginD1 strangerKey or infoExpand error");
                        return;
                    }
                    // The result is saved as authenticate_key, which P2 reads back to derive the
                    // same secrets.
                    byte[] sha256_HKDF = Hkdf.hkdfSha256(strangerKey, uidHash, 3, true, salt, 16);
                    if (sha256_HKDF == null) {
                        authenticateKey = null;
                        Object[] authKeyArgs = new Object[0];
                        Logger2.error(UwbKeyStore.TAG, "setAuthenticateKey illeagal argument", authKeyArgs);

                    } else {
                        authenticateKey = sha256_HKDF;
                        UwbKeyStore.getStore().putString("authenticate_key", Hex.toHexString(sha256_HKDF));

                    }
                    Logger2.debug(TAG, "generate kdf start.");

                    // Saved under uwb_login_device_random because D2 reads it back to rebuild its
                    // confirm input.
                    byte[] uwbDeviceRandom = new byte[16];// random with size of 16
                    new SecureRandom().nextBytes(uwbDeviceRandom);
                    String deviceRandom = Hex.toHexString(uwbDeviceRandom);
                    UwbKeyStore.getStore().putString("uwb_login_device_random", deviceRandom);
                    // The order is phone random then device random. P2 builds its input in the
                    // same order, so both sides derive identical keys.
                    ByteBuffer randoms = ByteBuffer.allocate(32);
                    randoms.put(bytePhoneRandom);//need a 16 bytes
                    randoms.put(uwbDeviceRandom);

                    // Asks for 64 bytes, but only bytes 0 to 39 are used by the slices below.
                    byte[] kdf = Hkdf.hkdfSha256(authenticateKey, randoms.array(), 32, false,
                            null,
                            16 * 4);

                    // The slices are: bytes 0 to 15 the device key, 16 to 31 the phone key, 32 to
                    // 35 the device IV, 36 to 39 the phone IV. Each is stored as hex.
                    byte[] dev_secret_key = new byte[16];

                    System.arraycopy(kdf, 0, dev_secret_key, 0, 16);
                    UwbKeyStore.getStore().putString("dev_secret_key", Hex.toHexString(dev_secret_key));

                    byte[] phone_secret_key = new byte[16];

                    System.arraycopy(kdf, 16, phone_secret_key, 0, 16);
                    UwbKeyStore.getStore().putString("phone_secret_key", Hex.toHexString(phone_secret_key));

                    byte[] dev_secret_iv = new byte[4];

                    System.arraycopy(kdf, 32, dev_secret_iv, 0, 4);
                    UwbKeyStore.getStore().putString("dev_secret_iv", Hex.toHexString(dev_secret_iv));

                    byte[] phone_secret_iv = new byte[4];

                    System.arraycopy(kdf, 36, phone_secret_iv, 0, 4);
                    UwbKeyStore.getStore().putString("phone_secret_iv", Hex.toHexString(phone_secret_iv));
                    // The device confirm is taken over device random then phone random, the
                    // reverse of the derivation order. P2 rebuilds it in this same order to check
                    // it.
                    ByteBuffer confirmInput = ByteBuffer.allocate(32);
                    confirmInput.put(uwbDeviceRandom);//16
                    confirmInput.put(bytePhoneRandom);//16
                    byte[] sha256_HMAC =
                            Hkdf.hmacSha256(dev_secret_key, confirmInput.array());
                    byte[] idmHeader = this.protocol.idmHeader;
                    byte[] confirm = new byte[16];

                    System.arraycopy(sha256_HMAC, 0, confirm, 0, 16);

                    ByteBuffer d1Payload = ByteBuffer.allocate(32);
                    d1Payload.put(uwbDeviceRandom);//16
                    d1Payload.put(confirm);

                    // The reply header is built from 1 and byte 1 of the received header. It must
                    // be three bytes; otherwise the exception is caught below.
                    byte[] idmHeaderBytes = UwbUtils.getIdmHeader((byte) 1, idmHeader[1]);

                    if (idmHeaderBytes != null && idmHeaderBytes.length == 3) {

                        byte[] idmContents = d1Payload.array();

                        if (currentClient instanceof UwbSession) {
                            byte[] deviceAddress = this.protocol.address;
                            // On the USB path the derived keys are also put on the device found by
                            // the sender's address. The reply then goes back to that same address.
                            UwbDevice currUwbDevice = UwbDeviceManager.Holder.INSTANCE
                                    .getCurrentUwbDevice(UwbUtils.byteArrayToInt(deviceAddress));
                            currUwbDevice.phoneSecretIv = phone_secret_iv;
                            currUwbDevice.phoneSecretKey = phone_secret_key;
                            currUwbDevice.devSecretKey = dev_secret_key;
                            currUwbDevice.devSecretIv = dev_secret_iv;
                            Logger2.info(TAG, "send d1 address : " + Hex.toHexString(deviceAddress));
                            byte[] destinationBytes = this.protocol.address;
                            UwbFrame frame = new UwbFrame();
                            frame.needEncrypt = false;
                            frame.idmHeader = idmHeaderBytes;
                            frame.command = 33;
                            frame.commands = idmContents;
                            frame.address = destinationBytes;
                            ((UwbSession) currentClient).sendData(frame.toPlainTextProtocol());

                        } else if (currentClient instanceof UwbAdapterManager) {
                            Logger2.debug(TAG, "UwbController sendLoginD1");
                            // The adapter path always replies to 03, unlike P1 and P2, which
                            // choose by header byte.
                            byte[] destinationBytes = Hex.decode("03");
                            UwbAdapterManager uwbAdapterManager = (UwbAdapterManager) currentClient;
                            short channel = this.channelId;
                            UwbFrame frame = new UwbFrame();
                            frame.needEncrypt = false;
                            frame.idmHeader = idmHeaderBytes;
                            frame.command = 33;
                            frame.commands = idmContents;
                            frame.address = destinationBytes;
                            uwbAdapterManager.sendPayload(channel, frame.toPlainTextProtocol());

                        } else {
                            Logger2.error(TAG, "sendLoginD1 mObject format error.");
                        }

                    } else {

                        throw new IllegalArgumentException("idmHeaderBytes length illegal argument");
                    }

                } catch (Exception e) {
                    // This catches everything from parsing to sending, including the bad-header
                    // IllegalArgumentException, so D1 never throws to the handler.
                    e.printStackTrace();
                    Logger2.error(TAG, "sendLoginD1 e : " + e.getMessage());

                }
            }
        } else {
            // The log text names another step, but this branch is only reached when no frame was
            // set.
            Logger2.error(TAG, "sendPhoneP2 recevice mUwbFileProtocol null");
        }
    }

    /**
     * Handles a received D1. It re-derives the four secrets from the stored phone random, the
     * received device random and the stored authenticate key, checks the device confirm, and sends
     * its own 16-byte confirm with command 34.
     */
    public final void sendLoginP2() {
        T currentClient = this.client;
        Object[] logArgs = new Object[0];
        Logger2.debug(TAG, "sendPhoneP2", logArgs);
        UwbFrame uwbProtocol = this.protocol;
        if (uwbProtocol == null) {
            Logger2.error(TAG, "sendPhoneP2 mUwbFileProtocol error");
            return;
        }
        byte[] commands = uwbProtocol.commands;
        byte[] devRandom = new byte[16];
        if (commands == null) {
            Logger2.error(TAG, "sendPhoneP2 transportValue null");
            return;
        }
        // D1 carries 16 bytes of device random followed by a 16-byte confirm, so at least 32 bytes
        // are required.
        if (commands.length < 32) {
            Logger2.error(TAG, "sendPhoneP2 transportValue length error");
            return;
        }

        System.arraycopy(commands, 0, devRandom, 0, 16);

        byte[] devConfirm = new byte[16];
        System.arraycopy(commands, 16, devConfirm, 0, 16);// here may occur java.lang.ArrayIndexOutOfBoundsException;
        // The order is phone random then device random, matching D1's derivation input, so the
        // slices below match D1's keys only if both sides hold the same authenticate key.
        ByteBuffer kdfInput = ByteBuffer.allocate(32);
        kdfInput.put(Hex.decode(UwbKeyStore.getStore().getString("uwb_login_phone_random")));//need a 16 bytes
        kdfInput.put(devRandom);
        byte[] authenticateKeyBytes;
        String authenticateKey = UwbKeyStore.getStore().getString("authenticate_key");
        if (TextUtils.isEmpty(authenticateKey)) {
            Object[] errorArgs = new Object[0];
            Logger2.error(UwbKeyStore.TAG, "getAuthenticateKey error", errorArgs);
            authenticateKeyBytes = null;

        } else {

            authenticateKeyBytes = Hex.decode(authenticateKey);
        }
        // The authenticate key comes from the store, so on a store where D1 never ran, P2 stops
        // here.
        if (authenticateKeyBytes == null) {
            Logger2.error(TAG, "sendPhoneP2 authenticateKey error.");
            return;
        }
        Logger2.debug(TAG, "sendPhoneP2  kdfResult start");
        byte[] kdfResult =
                Hkdf.hkdfSha256(authenticateKeyBytes, kdfInput.array(), 32, false, null,
                        16 * 4);
        if (kdfResult == null) {
            Logger2.error(TAG, "sendPhoneP2 sha256_HKDF error.");
            return;
        }
        Logger2.debug(TAG, "sendPhoneP2  kdfResult end. ");
        // The slice offsets match D1: 0/16 for the keys, 32/36 for the IVs. Storing them
        // overwrites any earlier session's values.
        byte[] dev_secret_key = new byte[16];
        System.arraycopy(kdfResult, 0, dev_secret_key, 0, 16);
        UwbKeyStore.getStore().putString("dev_secret_key", Hex.toHexString(dev_secret_key));
        byte[] phone_secret_key = new byte[16];
        System.arraycopy(kdfResult, 16, phone_secret_key, 0, 16);
        UwbKeyStore.getStore().putString("phone_secret_key", Hex.toHexString(phone_secret_key));
        byte[] dev_secret_iv = new byte[4];
        System.arraycopy(kdfResult, 32, dev_secret_iv, 0, 4);
        UwbKeyStore.getStore().putString("dev_secret_iv", Hex.toHexString(dev_secret_iv));
        byte[] phone_secret_iv = new byte[4];
        System.arraycopy(kdfResult, 36, phone_secret_iv, 0, 4);
        UwbKeyStore.getStore().putString("phone_secret_iv", Hex.toHexString(phone_secret_iv));
        // Rebuilds the device confirm the way D1 made it: device random then phone random, under
        // the device key, truncated to 16 bytes.
        ByteBuffer devConfirmInput = ByteBuffer.allocate(32);
        devConfirmInput.put(devRandom);
        devConfirmInput.put(Hex.decode(UwbKeyStore.getStore().getString("uwb_login_phone_random")));//need a 16 bytes

        byte[] devHmac = Hkdf.hmacSha256(dev_secret_key, devConfirmInput.array());

        byte[] confirm = new byte[16];
        System.arraycopy(devHmac, 0, confirm, 0, 16);
        // All 16 bytes must match. The first differing byte stops P2 with no reply.
        int i = 0;
        while (i < 16) {
            if (devConfirm[i] != confirm[i]) {
                Logger2.error(TAG, "sendPhoneP2 confirm data error");
                return;
            }
            i++;
        }
        Logger2.debug(TAG, "sendPhoneP2  devconfirm succss");
        // The phone confirm uses the opposite order and key: phone random then device random under
        // the phone key. D2 checks exactly this form.
        ByteBuffer phoneConfirmInput = ByteBuffer.allocate(32);
        phoneConfirmInput.put(Hex.decode(UwbKeyStore.getStore().getString("uwb_login_phone_random")));//need a 16 bytes
        phoneConfirmInput.put(devRandom);
        byte[] phoneHmac = Hkdf.hmacSha256(phone_secret_key, phoneConfirmInput.array());
        byte[] phoneConfirm = new byte[16];
        System.arraycopy(phoneHmac, 0, phoneConfirm, 0, 16);

        byte[] idmHeader = uwbProtocol.idmHeader;
        // Byte 1 is read both to build the reply header and to pick the adapter destination, so at
        // least two bytes are required.
        if (idmHeader == null || idmHeader.length < 2) {
            Logger2.error(TAG, "sendLoginP2 idmHeader error");
            return;
        }
        Logger2.debug(TAG, "sendLoginP2 idmHeader:" + Hex.toHexString(idmHeader));

        byte[] idmHeaderBytes = UwbUtils.getIdmHeader((byte) 1, idmHeader[1]);

        if (idmHeaderBytes != null && idmHeaderBytes.length == 3) {
            if (currentClient instanceof UwbSession) {
                byte[] destinationBytes = Hex.decode("feff");
                UwbFrame frame = new UwbFrame();
                frame.needEncrypt = false;
                frame.idmHeader = idmHeaderBytes;
                frame.command = 34;
                frame.commands = phoneConfirm;
                frame.address = destinationBytes;
                ((UwbSession) currentClient).sendData(frame.toPlainTextProtocol());

            } else if (currentClient instanceof UwbAdapterManager) {
                Logger2.info(TAG, "UwbController sendPhoneP2");
                byte[] destinationBytes;
                // Here the destination comes from header byte 1: 1 selects 01, anything else
                // selects 03. P1 used byte 2 instead.
                if (idmHeader[1] == 1) {
                    destinationBytes = Hex.decode("01");
                } else {
                    destinationBytes = Hex.decode("03");
                }
                UwbAdapterManager uwbAdapterManager = (UwbAdapterManager) currentClient;
                short channel = this.channelId;
                UwbFrame frame = new UwbFrame();
                frame.needEncrypt = false;
                frame.idmHeader = idmHeaderBytes;
                frame.command = 34;
                frame.commands = phoneConfirm;
                frame.address = destinationBytes;
                uwbAdapterManager.sendPayload(channel, frame.toPlainTextProtocol());

            } else {
                Logger2.error(TAG, "sendLoginD1 mObject format error.");
            }
        } else {
            // This throw is not wrapped in a try, so it leaves the posted task.
            throw new IllegalArgumentException("idmHeaderBytes length illegal argument");
        }
    }

    /**
     * Reports the failure upward as an onEstablishSecurityLineStatus result carrying the
     * UWB_LOGIN_FAIL code, sent through the close-range service.
     */
    private void loginFailedByTimeOut() {

        Object[] logArgs = new Object[0];
        Logger2.info(TAG, "loginFailedByTimeOut", logArgs);
        MiCloseRange.UwbCommandResult result =
                MiCloseRange.UwbCommandResult.newBuilder().setName("onEstablishSecurityLineStatus")
                        .setStatus(UwbResultCode.UWB_LOGIN_FAIL.getCode()).build();
        MiCloseRangeService.getInstance(MyApplication.getContext()).dispatchData((byte) -1,
                result.toByteArray(), 2);
    }

    /**
     * Handles a received P2. It recomputes the phone confirm from the stored randoms and the phone
     * secret key and compares it with the 16-byte payload. On a match it replies with command 35
     * and a one-byte payload of 1. Any exception, including a null payload, is caught and logged.
     */
    public final void sendPhoneD2() {
        T currentClient = this.client;
        Object[] logArgs = new Object[0];
        Logger2.debug(TAG, "sendPhoneD2", logArgs);
        UwbFrame uwbProtocol = this.protocol;
        if (uwbProtocol == null) {
            Logger2.error(TAG, "sendPhoneD2 mUwbFileProtocol error");
            return;
        }
        byte[] commands = uwbProtocol.commands;
        try {

            // Both randoms come from the store, phone first then device, so this side must have
            // run D1, which wrote uwb_login_device_random.
            ByteBuffer confirmInput = ByteBuffer.allocate(32);
            confirmInput.put(Hex.decode(UwbKeyStore.getStore().getString("uwb_login_phone_random")));//need a 16 bytes
            confirmInput.put(Hex.decode(UwbKeyStore.getStore().getString("uwb_login_device_random")));//need a 16 bytes
            // This must be the phone key stored by D1's derivation for the confirm to match.
            byte[] phone_secret_key = UwbKeyStore.getPhoneSecretKey();

            byte[] sha256_HMAC = Hkdf.hmacSha256(phone_secret_key, confirmInput.array());

            byte[] confirm = new byte[16];
            System.arraycopy(sha256_HMAC, 0, confirm, 0, 16);
            // The length is checked only after the HMAC is computed. Any payload that is not
            // exactly 16 bytes is rejected before the byte comparison.
            if (commands.length != 16) {
                Logger2.error(TAG, "sendPhoneD2 confirm length error");
                return;
            }
            for (int i = 0; i < commands.length; i++) {
                if (commands[i] != confirm[i]) {
                    Logger2.error(TAG, "sendPhoneD2 confirm data error");
                    return;
                }
            }

            byte[] idmHeader = uwbProtocol.idmHeader;
            // A single byte 1. onReceiveLoginD2 on the other side treats the value 1 as success.
            ByteBuffer result = ByteBuffer.allocate(1);
            result.put((byte) 1);//success
            byte[] idmHeaderBytes = UwbUtils.getIdmHeader((byte) 1, idmHeader[1]);

            if (idmHeaderBytes != null && idmHeaderBytes.length == 3) {
                if (currentClient instanceof UwbSession) {
                    Logger2.info(TAG, "sendLoginD2 address : " + Hex.toHexString(uwbProtocol.address));
                    byte[] destinationBytes = uwbProtocol.address;
                    UwbFrame frame = new UwbFrame();
                    frame.needEncrypt = false;
                    frame.idmHeader = idmHeaderBytes;
                    frame.command = 35;
                    frame.commands = result.array();
                    frame.address = destinationBytes;
                    ((UwbSession) currentClient).sendData(frame.toPlainTextProtocol());

                } else if (currentClient instanceof UwbAdapterManager) {
                    Logger2.debug(TAG, "UwbController sendLoginD2");
                    byte[] destinationBytes = Hex.decode("03");
                    UwbAdapterManager uwbAdapterManager = (UwbAdapterManager) currentClient;
                    short channel = this.channelId;
                    UwbFrame frame = new UwbFrame();
                    frame.needEncrypt = false;
                    frame.idmHeader = idmHeaderBytes;
                    frame.command = 35;
                    frame.commands = result.array();
                    frame.address = destinationBytes;
                    uwbAdapterManager.sendPayload(channel, frame.toPlainTextProtocol());

                } else {
                    Logger2.error(TAG, "sendLoginD1 mObject format error.");
                }
            } else {
                throw new IllegalArgumentException("idmHeaderBytes length illegal argument");
            }

        } catch (Exception e) {
            // Failures are only logged, so the peer gets no D2 and no failure reply.
            Logger2.error(TAG, "sendPhoneD2 exception : " + e.getMessage());
        }
    }

    /**
     * Ends the exchange on the side that sent P2. It converts the D2 payload to an int: 1 raises
     * USB event 6, 0 raises event 7, and any other value is only logged.
     */
    private void onReceiveLoginD2() {
        Object[] logArgs = new Object[0];
        Logger2.debug(TAG, "onReceiveLoginD2", logArgs);
        UwbFrame uwbProtocol = this.protocol;
        if (uwbProtocol == null) {
            Logger2.error(TAG, "onReceiveLoginD2 mUwbFileProtocol error");
            return;
        }
        int loginSuccssValue = UwbUtils.byteArrayToInt(uwbProtocol.commands);
        Logger2.info(TAG, "onReceiveLoginD2 loginSuccssMark value:" + loginSuccssValue);
        if (loginSuccssValue == 1) {
            Logger2.debug(TAG, "UWBPERFORMANCE-12-idm-session-login-complete");
            UsbController.getInstance().notifyUsbEvent(6);

        } else if (loginSuccssValue == 0) {
            UsbController.getInstance().notifyUsbEvent(7);

        } else {
            Logger2.error(TAG, "receive loginD2 content value error");
        }

    }

    /**
     * Entry point for both transports. The UWB handler takes an adapter and channel; the USB
     * handler takes a session and always uses channel 0.
     */
    public static final ProtocolEventListener callback = new ProtocolEventListener() {

        @Override
        public void handle(UwbAdapterManager uwbAdapterManager, UwbFrame uwbProtocol, short channelId, boolean fromLocal) {

            Logger2.info(TAG, "idm login by uwb");
            if (uwbAdapterManager != null) {

                // A new session is made for every frame, so no field survives between steps; only
                // the store entries link them.
                UwbLoginSession<UwbAdapterManager> session = new UwbLoginSession<UwbAdapterManager>(uwbAdapterManager);
                UwbLoginSession.setProtocolSource((UwbLoginSession) session, channelId, uwbProtocol);
                // A true flag routes to dispatchReceive, which answers with the next step. A false
                // flag routes to dispatchSend, which sends the step named by the frame itself.
                if (fromLocal) {

                    session.dispatchReceive(uwbProtocol);
                } else {
                    session.dispatchSend(uwbProtocol);
                }
            } else {
                Logger2.error(TAG, "createFromParcelByUwb error.");

            }

        }

        @Override
        public void onEvent(UwbSession uwbSession, UwbFrame uwbProtocol, boolean fromLocal, int extra) {
            Logger2.info(TAG, " idm login by usb");
            // Unlike the UWB handler, this one also rejects a null frame before creating a
            // session.
            if (uwbSession == null || uwbProtocol == null) {
                Logger2.error(TAG, "createFromParcelByUsb error.");
            } else {
                UwbLoginSession<UwbSession> session = new UwbLoginSession<UwbSession>(uwbSession);
                UwbLoginSession.setProtocolSource((UwbLoginSession) session, (short) 0, uwbProtocol);
                if (fromLocal) {

                    session.dispatchReceive(uwbProtocol);
                } else {
                    session.dispatchSend(uwbProtocol);
                }

            }

        }
    };
}
