package service;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.miot.local.sdk.device.HttpDevice;
import com.xiaomi.miot.local.sdk.manager.DeviceManager;
import com.xiaomi.miot.local.sdk.miio.LocalErrorCode;

import app.brinetix.response.ApiResponse;
import app.brinetix.response.ResponseCache;

import local.LocalCallback;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Talks to devices on the LAN over the miio UDP protocol (port 54321). A hello finds a device's
 * address and stamp and marks it local; requests are AES encrypted with the device token and
 * answered by id. A request is sent up to three times, a second apart; unanswered, it fails with
 * LocalErrorCode.EXCEPTION and the device counts as unreachable.
 */
public class LocalManager {
    private static final String TAG = "LocalManager";
    private static final int PORT = 54321;
    private static final String BROADCAST = "255.255.255.255";
    private static LocalManager instance;

    private final Map<Long, String> did2Ip = new ConcurrentHashMap<>();
    private final Map<Long, byte[]> did2Token = new ConcurrentHashMap<>();
    private final Map<Integer, Request> pending = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(new Random().nextInt(10000));
    private final Timer timer = new Timer(TAG, true);
    private TimerTask searchTask;
    private DatagramSocket socket;

    public static synchronized LocalManager getInstance() {
        if (instance == null) instance = new LocalManager();
        return instance;
    }

    private LocalManager() {
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            Thread receiver = new Thread(this::receive, TAG);
            receiver.setDaemon(true);
            receiver.start();
        } catch (Exception e) {
            Log.e(TAG, "udp socket failed", e);
        }
    }

    // a request waiting for its answer; each run of the timer sends it again or gives up
    private class Request extends TimerTask {
        final int id;
        final long did;
        final byte[] token;
        final String message;
        final LocalCallback callback;
        int sends;

        Request(int id, long did, byte[] token, String message, LocalCallback callback) {
            this.id = id;
            this.did = did;
            this.token = token;
            this.message = message;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (++sends < 3) {
                transmit(this);
                return;
            }
            cancel();
            if (pending.remove(id) != null) {
                markDevices(did, false);
                callback.onResult(new ApiResponse(LocalErrorCode.EXCEPTION, null).toJson());
            }
        }
    }

    // hello to one address, or to every device of the LAN when ip is empty
    public void startSearch(String ip) {
        sendHello(TextUtils.isEmpty(ip) ? BROADCAST : ip);
    }

    public synchronized void setSearchInterval(int intervalMs) {
        if (searchTask != null) searchTask.cancel();
        searchTask = new TimerTask() {
            @Override
            public void run() {
                startSearch("");
            }
        };
        timer.schedule(searchTask, 0, intervalMs);
    }

    public void getProperty(String token, String did, String realDid, int siid, int piid, LocalCallback callback) {
        setProperty(token, did, realDid, siid, piid, null, callback);
    }

    public void setProperty(String token, String did, String realDid, int siid, int piid, Object value, LocalCallback callback) {
        try {
            JSONObject property = new JSONObject().put("did", realDid).put("siid", siid).put("piid", piid);
            if (value != null) property.put("value", value);
            JSONObject request = new JSONObject().put("method", value == null ? "get_properties" : "set_properties")
                    .put("params", new JSONArray().put(property));
            send(token, did, request, callback);
        } catch (Exception e) {
            fail(e, callback);
        }
    }

    public void invokeAction(String token, String did, String realDid, int siid, int aiid, JSONArray in, LocalCallback callback) {
        try {
            JSONObject params = new JSONObject().put("did", realDid).put("siid", siid).put("aiid", aiid)
                    .put("in", in == null ? new JSONArray() : in);
            send(token, did, new JSONObject().put("method", "action").put("params", params), callback);
        } catch (Exception e) {
            fail(e, callback);
        }
    }

    public void sendRpc(HttpDevice device, String method, String params, LocalCallback callback) {
        try {
            Object value = TextUtils.isEmpty(params) ? new JSONArray() : new JSONTokener(params).nextValue();
            sendJsonRpc(device, new JSONObject().put("method", method).put("params", value), callback);
        } catch (Exception e) {
            fail(e, callback);
        }
    }

    public void sendJsonRpc(HttpDevice device, JSONObject request, LocalCallback callback) {
        try {
            // a sub-device is reached through its gateway, with the gateway's token
            send(device.getToken(), device.isSubDevice() ? device.getParentDid() : device.getRealDid(),
                    new JSONObject(request.toString()), callback);
        } catch (Exception e) {
            fail(e, callback);
        }
    }

    private void send(String token, String did, JSONObject request, LocalCallback callback) throws Exception {
        int id = nextId.incrementAndGet();
        request.put("id", id);
        Request r = new Request(id, Long.parseLong(did), hexToBytes(token), request.toString(), callback);
        did2Token.put(r.did, r.token);
        pending.put(id, r);
        // scheduled before the first send: an answer arriving at once cancels it, and a cancelled task cannot be scheduled
        timer.schedule(r, 1000, 1000);
        transmit(r);
    }

    private void fail(Exception e, LocalCallback callback) {
        Log.e(TAG, "local request failed", e);
        callback.onResult(new ApiResponse(LocalErrorCode.EXCEPTION, null).toJson());
    }

    // without a known address and a fresh stamp the device is greeted first; the next run sends
    private void transmit(Request r) {
        String ip = did2Ip.get(r.did);
        int stamp = ResponseCache.getCode(r.did);
        if (ip == null || stamp < 0) {
            sendHello(ip == null ? BROADCAST : ip);
            return;
        }
        try {
            byte[] key = md5(r.token);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(md5(key, r.token)));
            byte[] data = cipher.doFinal(r.message.getBytes("UTF-8"));
            ByteBuffer packet = ByteBuffer.allocate(32 + data.length);
            packet.putShort((short) 0x2131).putShort((short) (32 + data.length)).putInt(0)
                    .putInt((int) r.did).putInt(stamp).put(r.token).put(data);
            byte[] buf = packet.array();
            System.arraycopy(md5(Arrays.copyOf(buf, 16), r.token, data), 0, buf, 16, 16);
            socket.send(new DatagramPacket(buf, buf.length, InetAddress.getByName(ip), PORT));
        } catch (Exception e) {
            Log.e(TAG, "send to " + ip + " failed", e);
        }
    }

    private void sendHello(String ip) {
        byte[] hello = new byte[32];
        Arrays.fill(hello, (byte) 0xff);
        ByteBuffer.wrap(hello).putShort((short) 0x2131).putShort((short) 32);
        try {
            socket.send(new DatagramPacket(hello, hello.length, InetAddress.getByName(ip), PORT));
        } catch (Exception e) {
            Log.e(TAG, "hello to " + ip + " failed", e);
        }
    }

    private void receive() {
        byte[] buf = new byte[4096];
        while (true) {
            try {
                DatagramPacket dp = new DatagramPacket(buf, buf.length);
                socket.receive(dp);
                ByteBuffer packet = ByteBuffer.wrap(buf, 0, dp.getLength());
                if (dp.getLength() < 32 || packet.getShort(0) != 0x2131) continue;
                long did = packet.getInt(8) & 0xffffffffL;
                did2Ip.put(did, dp.getAddress().getHostAddress());
                ResponseCache.put(packet.getInt(12), did);
                markDevices(did, true);

                byte[] token = did2Token.get(did);
                if (dp.getLength() == 32 || token == null) continue;
                byte[] key = md5(token);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(md5(key, token)));
                String message = new String(cipher.doFinal(buf, 32, dp.getLength() - 32), "UTF-8").trim();
                Log.d(TAG, "udp receive from did = " + did + ": " + message);
                Request r = pending.remove(new JSONObject(message).getInt("id"));
                if (r != null) {
                    r.cancel();
                    r.callback.onResult(new ApiResponse(LocalErrorCode.SUCCESS, message).toJson());
                }
            } catch (Exception e) {
                Log.e(TAG, "udp receive failed", e);
            }
        }
    }

    // a device (or the sub-devices of a gateway) that answers is local unless the cloud forbids it
    private void markDevices(long did, boolean reachable) {
        String sdid = String.valueOf(did);
        for (HttpDevice d : DeviceManager.getInstance().getDevices()) {
            if (sdid.equals(d.getRealDid()) || (d.isSubDevice() && sdid.equals(d.getParentDid()))) {
                d.setReachable(reachable);
                if (reachable) d.setLocal(!d.isLocalControlDisabled());
            }
        }
    }

    private static byte[] md5(byte[]... parts) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        for (byte[] part : parts) digest.update(part);
        return digest.digest();
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
