package com.xiaomi.miot.local.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.miot.local.sdk.device.HttpDevice;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import result.ResponseMessage;
import service.CloudApi;
import service.LocalManager;

/**
 * The account's device list and token come from a cloud server on 127.0.0.1; the device itself is
 * a miio peer on 127.0.0.1:54321 that answers a property read.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    private static final String DID = "1234567";
    private static final String TOKEN = "00112233445566778899aabbccddeeff";

    private HttpServer cloud;
    private DatagramSocket device;

    @After
    public void tearDown() {
        if (cloud != null) cloud.stop(0);
        if (device != null) device.close();
    }

    @Test
    public void propertyReadOfACloudListedDeviceGoesOverTheLan() throws Exception {
        cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        reply("/getDevices", new JSONObject().put("devices", new JSONArray().put(new JSONObject()
                .put("did", DID).put("type", "wifi").put("name", "plug").put("is_shared", false)
                .put("category", "plug").put("cloud_id", 1).put("last_update_timestamp", 1L).put("", "")
                .put("common_mark", false).put("real_did", DID).put("online", true).put("model", "test.plug.v1"))));
        reply("/getDeviceTokens", new JSONObject().put("devices", new JSONArray().put(new JSONObject()
                .put("did", DID).put("token", TOKEN).put("real_did", DID).put("parent_did", "")
                .put("parent_token", "").put("local_control", 1))));
        // manual scene 1: one action setting two properties of the plug; scene 2: one toggling it, with no value
        JSONObject action = new JSONObject().put("", 1).put("keyName", "k").put("model", "test.plug.v1").put("name", "on")
                .put("payload", new JSONObject().put("command", "set_properties").put("did", DID).put("value", new JSONArray()
                        .put(new JSONObject().put("siid", 2).put("piid", 1).put("value", true))
                        .put(new JSONObject().put("siid", 2).put("piid", 2).put("value", 50))));
        JSONObject scene = new JSONObject()
                .put("", 1).put("type", 0).put("status", 0).put("uid", 1).put("name", "scene").put("identify", "s")
                .put("local_dev", "").put("create_time", 1).put("authed", new JSONArray())
                .put("setting", new JSONObject().put("enable", "1").put("enable_push", "0")
                        .put("action_list", new JSONArray().put(action))
                        .put("launch", new JSONObject().put("express", 0).put("attr", new JSONArray())));
        JSONObject toggle = new JSONObject(scene.toString()).put("", 2);
        JSONObject togglePayload = toggle.getJSONObject("setting").getJSONArray("action_list").getJSONObject(0).getJSONObject("payload");
        togglePayload.put("command", "toggle").remove("value");
        reply("/getSceneInfo", new JSONObject().put("status", 0).put("result", new JSONObject().put("0", scene).put("1", toggle)));
        reply("/executeScene", new JSONObject().put("result", "run in the cloud"));
        reply("/getScenes", new JSONObject().put("scenes", "plug scene"));
        cloud.start();
        SystemProperties.set(CloudApi.URL_PROPERTY, "http://127.0.0.1:" + cloud.getAddress().getPort());

        device = new DatagramSocket(54321, InetAddress.getByName("127.0.0.1"));
        BlockingQueue<JSONObject> received = new ArrayBlockingQueue<>(4);
        Thread peer = new Thread(() -> serve(received));
        peer.setDaemon(true);
        peer.start();

        DeviceManager manager = DeviceManager.getInstance();
        assertEquals("success", new JSONObject(manager.setAccount("app-id", "access-token")).getString("result"));
        HttpDevice plug = null;
        for (int i = 0; i < 100 && (plug == null || plug.getToken() == null); i++) {
            Thread.sleep(50);
            plug = manager.getDevices().isEmpty() ? null : manager.getDevices().get(0);
        }
        assertNotNull(plug);
        assertEquals(TOKEN, plug.getToken());

        LocalManager.getInstance().startSearch("127.0.0.1");
        for (int i = 0; i < 100 && !plug.isLocal(); i++) Thread.sleep(50);
        assertTrue(plug.isLocal());

        BlockingQueue<String> results = new ArrayBlockingQueue<>(1);
        manager.sendRpc(DID, "get_properties", "[{\"did\":\"" + DID + "\",\"siid\":2,\"piid\":1}]", results::add);
        String result = results.poll(5, TimeUnit.SECONDS);
        assertNotNull(result);

        JSONObject request = received.poll(1, TimeUnit.SECONDS);
        assertEquals("get_properties", request.getString("method"));
        assertEquals(2, request.getJSONArray("params").getJSONObject(0).getInt("siid"));
        JSONObject reply = new JSONObject(result);
        assertEquals(0, reply.getInt("code"));
        assertTrue(reply.getJSONArray("result").getJSONObject(0).getBoolean("value"));

        // the scene sets both properties over the LAN and answers once both are set
        for (int i = 0; i < 100 && !manager.getScenesJson("app-id", "access-token").contains("plug scene"); i++) Thread.sleep(50);
        manager.runManualScene("app-id", "access-token", "{\"\":\"1\"}", results::add);
        assertNotNull(results.poll(5, TimeUnit.SECONDS));
        assertEquals(1, received.poll(1, TimeUnit.SECONDS).getJSONArray("params").getJSONObject(0).getInt("piid"));
        assertEquals(2, received.poll(1, TimeUnit.SECONDS).getJSONArray("params").getJSONObject(0).getInt("piid"));
        // the scene with nothing to set locally runs in the cloud
        manager.runManualScene("app-id", "access-token", "{\"\":\"2\"}", results::add);
        assertEquals("{\"result\":\"run in the cloud\"}", results.poll(5, TimeUnit.SECONDS));
    }

    /** A device whose token gave it a digital did keeps its token when the cloud changes its entry. */
    @Test
    public void deviceWithADigitalDidKeepsItsTokenOnAChangedList() throws Exception {
        cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // read at each request, so a changed name changes the listed entry
        JSONObject entry = new JSONObject().put("did", "lamp.1").put("type", "wifi").put("is_shared", false)
                .put("category", "light").put("cloud_id", 1).put("last_update_timestamp", 1L).put("", "")
                .put("common_mark", false).put("real_did", "7654321").put("online", true).put("model", "test.lamp.v1");
        reply("/getDevices", new JSONObject().put("devices", new JSONArray().put(entry)));
        reply("/getDeviceTokens", new JSONObject().put("devices", new JSONArray().put(new JSONObject()
                .put("did", "lamp.1").put("token", TOKEN).put("real_did", "7654321").put("parent_did", "")
                .put("parent_token", "").put("local_control", 1).put("digital_did", "7654322"))));
        cloud.start();
        SystemProperties.set(CloudApi.URL_PROPERTY, "http://127.0.0.1:" + cloud.getAddress().getPort());

        DeviceManager manager = DeviceManager.getInstance();
        for (String listed : new String[]{"lamp", "desk lamp"}) {
            entry.put("name", listed);
            manager.setAccount("app-id", "access-token");
            HttpDevice lamp = null;
            for (int i = 0; i < 100 && (lamp == null || !listed.equals(lamp.getName()) || lamp.getToken() == null); i++) {
                Thread.sleep(50);
                lamp = manager.getDevices().isEmpty() ? null : manager.getDevices().get(0);
            }
            assertEquals(listed, lamp.getName());
            assertEquals(TOKEN, lamp.getToken());
            assertEquals("7654322", lamp.getRealDid());
        }
    }

    /** A control request without account, device or payload, or for a device off the list, is refused. */
    @Test
    public void requestsWithoutDeviceOrForAnUnlistedOneAreRefused() {
        DeviceManager manager = DeviceManager.getInstance();
        assertEquals(ResponseMessage.INVALID_PARAMETERS, manager.setAccount("app-id", ""));
        List<String> results = new ArrayList<>();
        manager.sendRpc("", "{}", null, results::add);
        manager.sendRpc("9999999", "{\"method\":\"get_prop\"}", null, results::add);
        manager.getDeviceProperties("app-id", "access-token", "", results::add);
        assertEquals(List.of(ResponseMessage.INVALID_PARAMETERS, ResponseMessage.DEVICE_NOT_FOUND,
                ResponseMessage.INVALID_PARAMETERS), results);
    }

    private void reply(String path, JSONObject body) {
        cloud.createContext(path, exchange -> {
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    // a miio device: answers a hello with its did and stamp, a request with the property value
    private void serve(BlockingQueue<JSONObject> received) {
        try {
            byte[] token = hex(TOKEN);
            byte[] key = md5(token);
            IvParameterSpec iv = new IvParameterSpec(md5(key, token));
            byte[] buf = new byte[4096];
            while (true) {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                device.receive(in);
                byte[] data = new byte[0];
                if (in.getLength() > 32) {
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), iv);
                    JSONObject request = new JSONObject(new String(cipher.doFinal(buf, 32, in.getLength() - 32), StandardCharsets.UTF_8));
                    received.add(request);
                    JSONObject property = request.getJSONArray("params").getJSONObject(0).put("code", 0).put("value", true);
                    String answer = new JSONObject().put("id", request.getInt("id")).put("result", new JSONArray().put(property)).toString();
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), iv);
                    data = cipher.doFinal(answer.getBytes(StandardCharsets.UTF_8));
                }
                ByteBuffer out = ByteBuffer.allocate(32 + data.length);
                out.putShort((short) 0x2131).putShort((short) (32 + data.length)).putInt(0)
                        .putInt(Integer.parseInt(DID)).putInt(100).put(new byte[16]).put(data);
                device.send(new DatagramPacket(out.array(), out.capacity(), in.getSocketAddress()));
            }
        } catch (Exception e) {
            // socket closed at the end of the test
        }
    }

    private static byte[] md5(byte[]... parts) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        for (byte[] part : parts) digest.update(part);
        return digest.digest();
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
