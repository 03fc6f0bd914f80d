/*
 * Runs a UDP exchange with local devices through one shared DatagramSocket on a singleton.
 * ScanThread sends a broadcast probe each interval and unicast probes to listed devices whose
 * counter has grown, ReceiveThread copies each datagram into mReceiveQueue, and WorkerThread2
 * takes packets from that queue. WorkerThread2 decrypts each packet, updates device addresses, and
 * either completes a pending request or asks a gateway for its sub-devices. sendRequest encrypts
 * and sends on a fresh thread and registers the message in mPending with a retry timer, and
 * MessageTimeoutTask resends it or reports failure. The socket must be assigned before
 * ReceiveThread can receive.
 */
package app.device;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.miio.JNIBridge;
import com.xiaomi.miot.local.sdk.device.HttpDevice;
import com.xiaomi.miot.local.sdk.device.UDPMessage;
import com.xiaomi.miot.local.sdk.miio.LocalErrorCode;

import app.brinetix.response.ApiResponse;
import app.brinetix.response.ResponseCache;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Random;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalManager {
    private static final String TAG = "LocalManager";
    public static LocalManager mInstance;
    public Thread mReceiveThread;
    public Thread mScanThread;
    public Thread mWorkerThread;

    /**
     * Each round sends one broadcast probe and then ages every device with p set. Counting q from
     * 0, the first round only raises q to 1. The second round (q 2) sends a unicast probe unless t
     * is set. The third round (q 3) probes again and clears p, so that device stops aging.
     */
    public final class ScanThread implements Runnable {
        @Override
        public void run() {
            try {
                mScanIndex = 0;
                Log.d(TAG, "broadcast scan periodically.");
                for (;;) {
                    sendRequest("255.255.255.255", null, -1, "ffffffffffffffffffffffffffffffff", null);
                    // Iterating a CopyOnWriteArrayList walks a snapshot, so devices added during
                    // the loop are seen next round.
                    for (HttpDevice d : (CopyOnWriteArrayList<HttpDevice>) DeviceManager.getInstance().deviceList) {
                        if (d.p) {
                            ++d.q;
                        }

                        if (d.p && d.q > 1) {
                            if (!d.t) {
                                sendRequest(d.v, null, -1, "ffffffffffffffffffffffffffffffff", null);
                                Log.d(TAG, "unicast scan device name = " + d.c + ", ip = " + d.v);
                            }

                            // Any unicast round puts the scan back on the shortest interval.
                            mScanIndex = 0;
                        }
                        if (d.p && d.q > 2) {
                            Log.d(TAG, "too old to remove, device name = " + d.c + ", ip = " + d.v);
                            d.p = false;
                        }
                    }

                    // Index 0 gives 1 * 60 * 1000 = 60000 ms, and index 2 would give 180000 ms.
                    Thread.sleep(mScanIntervals[mScanIndex] * 60 * 1000);
                }
            } catch (Exception e) {
                Log.e(TAG, "scan thread exception.");
                e.printStackTrace();
            }
        }
    }

    public final class ReceiveThread implements Runnable {
        @Override
        public void run() {
            try {
                while (true) {
                    // Until a socket is assigned, the thread polls once a second instead of
                    // failing on null.
                    if (socket == null) {
                        Thread.sleep(1000);
                        continue;
                    }

                    // A fresh buffer per datagram is needed because the queued Packet keeps the
                    // array itself. Datagrams over 1024 bytes are cut to that size by receive.
                    byte [] buf = new byte[1024];
                    DatagramPacket dp = new DatagramPacket(buf, buf.length);
                    socket.receive(dp);
                    Packet p = new Packet();
                    p.data = buf;
                    p.address = dp.getAddress().getHostAddress();
                    p.length = dp.getLength();
                    // offer does not block, so when 1000 packets are waiting new ones are dropped.
                    mReceiveQueue.offer(p);
                }
            } catch (Exception e) {
                Log.e(TAG, "receive thread exception.");
                e.printStackTrace();
            }
        }
    }

    /**
     * The try sits inside the loop, so a packet that fails to decrypt or parse is logged and the
     * next one is taken.
     */
    public final class WorkerThread2 implements Runnable {
        @Override
        public void run() {
            while(true) {
                try {
                    Packet p = mReceiveQueue.take();
                    // The whole 1024-byte buffer is passed, not just the received length.
                    JNIBridge.MiioMsg msg = JNIBridge.hdecrypt(p.getData());
                    Log.d(TAG, "udp receive data with ip = " + p.getAddress() + ", did = " + msg.did);

                    mDid2Ip.put(msg.did, p.getAddress());
                    long did = msg.did;
                    // sendRequest later looks this did up with ResponseCache.getCode to choose
                    // between the login and encrypted paths.
                    ResponseCache.put(msg.stamp, did);

                    // Devices match on the decimal did string, e.g. did 123456 matches b() or a()
                    // equal to "123456".
                    String sdid = new Long(msg.did).toString();
                    HttpDevice dev = null;

                    // Every match on b() or a() gets the same three calls with the sender address.
                    // Only a b() match becomes dev, and when several match, the last one wins.
                    for (HttpDevice d : DeviceManager.getInstance().getDeviceList()) {
                        if (d.b().equals(sdid)) {

                            dev = d;
                            d.e();
                            d.h();
                            d.g(p.getAddress());
                        } else if (d.a() != null && d.a().equals(sdid)) {
                            d.e();
                            d.h();
                            d.g(p.getAddress());
                        }
                    }

                    // Packets matched only through a(), or not matched at all, stop here.
                    if (dev == null)
                        continue;

                    // Packets longer than 32 bytes are decrypted with the UTF-8 bytes of dev.c()
                    // and handled as replies. Packets of 32 bytes or fewer fall through to the
                    // gateway check.
                    if (p.getLength() > 32) {
                        byte[] z = dev.c().getBytes("UTF-8");
                        JNIBridge.MiioMsg msg2 = JNIBridge.decrypt(p.getData(), z);
                        String s = new String(msg2.message);
                        JSONObject js = new JSONObject(s);

                        // A reply without an id cannot be paired with a pending request and is
                        // dropped.
                        if (!js.has("id"))
                            continue;

                        int id = js.getInt("id");
                        UDPMessage m;
                        synchronized (mPending) {
                            // The boxed int id is the key, and a missing entry leaves the reply
                            // unused.
                            m = (UDPMessage) mPending.get(id);
                        }
                        if (m != null) {
                            // The timer is cancelled before removal so MessageTimeoutTask cannot
                            // resend or report failure for an answered request.
                            m.e().cancel();
                            synchronized (mPending) {
                                mPending.remove(id);
                            }

                            new String(msg2.token).toLowerCase();
                            m.d().updateSubDevices(new ApiResponse(LocalErrorCode.SUCCESS, new String(msg2.message)).toJson());
                        }
                        continue;
                    }

                    // Only a device with this exact spec URN and a non-empty c() is asked for its
                    // sub-device list, starting at index 0.
                    if (dev.d().equals("urn:miot-spec-v2:device:gateway:0000A019:bymiot-v2:1")
                            && !TextUtils.isEmpty(dev.c())) {
                        requestSubDeviceList(LocalManager.this, dev, 0);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "worker thread exception.");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null callback is ignored. Otherwise it gets a new ApiResponse with code EXCEPTION; this is
     * the failure report for sendRequest and MessageTimeoutTask.
     */
    public static void notifyException(final SubDeviceUpdater callback) {
        if (callback != null) {
            ApiResponse response = new ApiResponse();
            response.code = LocalErrorCode.EXCEPTION;
            callback.updateSubDevices(response.toJson());
        }

    }

    public static HashMap getDid2Ip(final LocalManager this_) {
        return this_.mDid2Ip;
    }

    /**
     * Sends {"id":N,"method":"local.req_sub_device_list","params":{"index":index}} to device.v,
     * with k parsed as the did, o as the token and a SubDeviceUpdater as callback. A non-numeric k
     * makes Long.parseLong throw out of this method.
     */
    public static void requestSubDeviceList(final LocalManager parent, final HttpDevice device, final int index) {
        JSONObject req = new JSONObject();
        JSONObject para = new JSONObject();

        try {
            int msgId = (new Random()).nextInt();
            // A negative random id is negated, e.g. -42 becomes 42.
            req.put("id", msgId >= 0 ? msgId : -msgId);
            req.put("method", "local.req_sub_device_list");
            para.put("index", index);
            req.put("params", para);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "getSubDeviceList request " + req.toString());
        parent.sendRequest(device.v, req.toString(), Long.parseLong(device.k), device.o, new SubDeviceUpdater(parent, device));
    }

    public static void fail(final LocalManager this_, final SubDeviceUpdater callback) {
        notifyException(callback);
    }

    public static byte[] getToken(final LocalManager this_) {
        return this_.mToken;
    }
    public static HashMap getPendingMap(final LocalManager this_) {
        return this_.mPending;
    }
    public static DatagramSocket getSocket(final LocalManager this_) {
        return this_.socket;
    }

    public static ArrayBlockingQueue getReceiveQueue(final LocalManager this_) {
        return this_.mReceiveQueue;
    }

    /**
     * The method lock keeps two first callers from building two instances.
     */
    public static synchronized LocalManager getInstance() {
        if (mInstance == null) {
            mInstance = new LocalManager();
        }

        return mInstance;
    }
    /**
     * Only sendDiscovery reads this flag, while ScanThread broadcasts regardless of it.
     */
    public boolean mEnabled = false;
    /**
     * 32 bytes of -1, used as the token of the login packet built in sendRequest.
     */
    public final byte[] mToken = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public final int[] mScanIntervals = new int[]{1, 1, 3};
    public int mScanIndex;
    public DatagramSocket socket = null;
    public final HashMap mDid2Ip = new HashMap();
    /**
     * Every shown access to this map happens inside synchronized (mPending).
     */
    public final HashMap mPending = new HashMap();
    public final ArrayBlockingQueue<LocalManager.Packet> mReceiveQueue = new ArrayBlockingQueue(1000);

    public LocalManager() {
        Log.d(TAG, "LocalManager constructor");
    }

    /**
     * Only message building and address lookup run under the instance lock; sending runs on a new
     * thread, so this returns before any datagram leaves. Exceptions before the thread starts,
     * such as message JSON without an int id or an unresolvable ip, go to notifyException.
     */
    public final synchronized void sendRequest(String ip, String message, long did, String token, SubDeviceUpdater callback) {
        try {
            UDPMessage msg = new UDPMessage();
            msg.c = ip;
            msg.f = message;
            msg.d = did;
            msg.e = token;
            msg.i = callback;
            // A null message marks a probe; any other message must carry an int id, which getInt
            // enforces by throwing.
            if (message != null) {
                JSONObject js = new JSONObject(message);
                js.has("id");
                msg.b = js.getInt("id");
            }

            if (did == -1 && TextUtils.equals(token, "ffffffffffffffffffffffffffffffff")) {
                msg.a = UDPMessage.Type.PROBLE;
            }

            final InetAddress address = InetAddress.getByName(msg.c);
            // A negative code selects the login branch, which sends an hencrypt packet built from
            // mToken with no body. Otherwise the request is encrypted with this code.
            int msgId = ResponseCache.getCode(msg.d);
            if (msgId < 0) {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] loginBuf = JNIBridge.hencrypt(new JNIBridge.MiioMsg(-1, -1,  getToken(LocalManager.this), (byte[])null));
                        DatagramPacket dp = new DatagramPacket(loginBuf, loginBuf.length, address, 54321);
                        try {
                            getSocket(LocalManager.this).send(dp);
                        } catch (IOException e) {
                            fail(LocalManager.this, callback);
                            e.printStackTrace();
                            return;
                        }

                        // Only RPC-type messages get a pending entry here: first retry after 500
                        // ms, then every 1000 ms.
                        if (msg.g() == UDPMessage.Type.RPC) {
                            synchronized (getPendingMap(LocalManager.this)) {
                                // An existing entry under the same key is kept, so no second timer
                                // is scheduled for it.
                                if (getPendingMap(LocalManager.this).get(msg.c()) == null) {
                                    getPendingMap(LocalManager.this).put(msg.c(), msg);
                                    msg.e().schedule(new MessageTimeoutTask(msg), (long)500, (long)1000);
                                }
                            }
                        }
                    }
                })).start();
            } else {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] token;
                        try {
                            token = msg.f().getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            fail(LocalManager.this, callback);
                            return;
                        }

                        // Exactly 32 UTF-8 bytes are required: 32 ASCII characters pass, but a
                        // multibyte character changes the count and fails.
                        if (token.length != 32) {
                            Log.e(TAG, "token size error");
                            fail(LocalManager.this, callback);
                            return;
                        }

                        byte[] buf;
                        try {
                            buf = JNIBridge.encrypt(new JNIBridge.MiioMsg(msg.b(), msgId, token, msg.a().getBytes("UTF-8")));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            fail(LocalManager.this, callback);
                            return;
                        }

                        DatagramPacket dp = new DatagramPacket(buf, buf.length, address, 54321);

                        try {
                            getSocket(LocalManager.this).send(dp);

                            // The entry is registered only after a successful send: first retry
                            // after 1000 ms, then every 1000 ms.
                            synchronized (getPendingMap(LocalManager.this)) {
                                if (getPendingMap(LocalManager.this).get(msg.c()) == null) {
                                    getPendingMap(LocalManager.this).put(msg.c(), msg);
                                    msg.e().schedule(new MessageTimeoutTask(msg), (long)1000, (long)1000);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            fail(LocalManager.this, callback);
                            return;
                        }
                    }
                })).start();
            }

        } catch (Exception e) {
            e.printStackTrace();
            notifyException(callback);

        }
    }

    public final void sendDiscovery() {
        // The broadcast literal passes both the emptiness check and the pattern, so the call
        // hinges on mEnabled.
        if (!TextUtils.isEmpty("255.255.255.255") && this.mEnabled && "255.255.255.255".matches("([0-9]{0,3}[\\.]?){4}")) {
            this.sendRequest("255.255.255.255", null, -1, "ffffffffffffffffffffffffffffffff", null);
        }
    }

    /**
     * data is the full receive buffer, of which only the first length bytes came from the
     * datagram.
     */
    public final class Packet {
        public byte[] data;
        public String address;
        public int length;

        public final byte[] getData() {
            return data;
        }

        public final String getAddress() {
            return address;
        }

        public final int getLength() {
            return length;
        }
    }

    public final class MessageTimeoutTask extends TimerTask {
        public final UDPMessage message;

        public MessageTimeoutTask(UDPMessage message) {
            this.message = message;
        }

        @Override
        public void run() {
            UDPMessage msg = this.message;
            // g is pre-incremented, so starting from 0 the runs give 1 and 2 (resend) and then 3
            // (give up).
            if (++msg.g < 3) {
                sendRequest(msg.c, message.f, msg.d, msg.e, msg.i);
            } else {
                msg.h.cancel();
                synchronized (mPending) {
                    // The entry is removed by b, the id read from the message JSON, before the
                    // failure is reported.
                    mPending.remove(this.message.b);
                }

                notifyException(this.message.i);
            }
        }
    }
}
