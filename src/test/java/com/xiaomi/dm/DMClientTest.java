package com.xiaomi.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.SystemProperties;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.continuity.identity.MiAccountDeviceManagerNative;
import com.xiaomi.continuity.identity.account.RegionType;
import com.xiaomi.continuity.identity.device.DeviceInfo;
import com.xiaomi.continuity.identity.device.DeviceModule;
import com.xiaomi.continuity.netbus.utils.UIModeUtils;
import com.xiaomi.dm.constant.ErrCode;
import com.xiaomi.dm.retrofit.bean.ReturnResult;
import com.xiaomi.dm.service.FcmService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import api.device.DmGatewayClient;

/**
 * The device-management client, entered as the native runtime does (MiAccountDeviceManagerNative). Its gateway
 * is a server on 127.0.0.1 named by the setting persist.sys.dm.gateway_url; the account is a Xiaomi account in the
 * AccountManager whose service token carries the key both sides derive each request's AES key from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DMClientTest.NativeListener.class)
public class DMClientTest {
    private static final String SECURITY_KEY = Base64.getEncoder().encodeToString("0123456789abcdef".getBytes());

    /** Stand-in for the native runtime's side: keeps each device list handed to it. */
    @Implements(MiAccountDeviceManagerNative.class)
    public static class NativeListener {
        static final BlockingQueue<String> lists = new ArrayBlockingQueue<>(8);

        @Implementation protected void nativeOnDeviceUpdated(String list) { lists.add(list); }
    }

    private HttpServer gateway;
    private final Map<String, String> registered = new HashMap<>();

    @After
    public void tearDown() {
        Account.getInstance().destroy();
        if (gateway != null) gateway.stop(0);
        SystemProperties.set(DmGatewayClient.URL_PROPERTY, "");
        setHostType("");
    }

    /** Makes this host a MIUI phone ("14") or of no known type (""), dropping the type cached by an earlier test. */
    private static void setHostType(String miuiVersion) {
        SystemProperties.set("ro.miui.ui.version.code", miuiVersion);
        ReflectionHelpers.setStaticField(UIModeUtils.class, "sUiModeType", null);
        ReflectionHelpers.setStaticField(DeviceInfo.class, "sDeviceType", 0);
        ReflectionHelpers.setStaticField(DeviceModule.class, "sInstance", null);
    }

    @Test
    public void registeredDeviceIsListedAndAPushPullsTheList() throws Exception {
        setHostType("14");
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", this::answer);
        gateway.start();
        SystemProperties.set(DmGatewayClient.URL_PROPERTY, "http://127.0.0.1:" + gateway.getAddress().getPort());
        Application app = RuntimeEnvironment.getApplication();
        android.accounts.Account account = new android.accounts.Account("1234567", "com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "miconnect", "service-token," + SECURITY_KEY);
        AccountManager.get(app).setUserData(account, "encrypted_user_id", "enc-user");
        // no account app on this host: the client falls back to the did the runtime gives
        shadowOf(app).declareActionUnbindable("com.xiaomi.account.action.BIND_XIAOMI_ACCOUNT_SERVICE");

        MiAccountDeviceManagerNative dm = new MiAccountDeviceManagerNative(app);
        dm.enableNativeCallback(true);
        dm.init("lyra-did", RegionType.EUROPE.getType(), 5);
        assertEquals(0, new JSONObject(dm.updateDevice("{\"name\":\"my phone\"}", 0)).getInt("code"));
        JSONArray devices = new JSONObject(dm.getDeviceList()).getJSONObject("result").getJSONArray("devices");
        assertEquals("lyra-did", devices.getJSONObject(0).getString("did"));
        assertEquals("{\"name\":\"my phone\"}", devices.getJSONObject(0).getString("deviceInfo"));

        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender").putExtra("evt", "devices");
        Robolectric.buildService(FcmService.class, push).create().startCommand(0, 1);
        String pulled = NativeListener.lists.poll(10, TimeUnit.SECONDS);
        assertEquals("{\"name\":\"my phone\"}", new JSONObject(pulled).getJSONArray("devices").getJSONObject(0).getString("deviceInfo"));
    }

    /** The native runtime's init with a region the client does not serve is refused; every request then answers NOT_INIT. */
    @Test
    public void requestsOfAClientNotInitializedAnswerNotInit() {
        MiAccountDeviceManagerNative dm = new MiAccountDeviceManagerNative(RuntimeEnvironment.getApplication());
        dm.init("lyra-app", RegionType.USA.getType(), 5);

        assertFalse(Account.getInstance().initialized.get());
        for (String reply : new String[]{dm.getDeviceList(), dm.updateDevice("{}", 0), dm.deleteDevice()}) {
            assertEquals(ErrCode.NOT_INIT.getCode(), new Gson().fromJson(reply, ReturnResult.class).getCode());
        }
    }

    /**
     * The gateway: decrypts the request's data with the key of its nonce, keeps each updated device by did and lists
     * them, and answers encrypted with that key.
     */
    private void answer(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> fields = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(Base64.getDecoder().decode(SECURITY_KEY));
            SecretKeySpec key = new SecretKeySpec(sha256.digest(Base64.getDecoder().decode(fields.get("_nonce"))), "AES");
            byte[] data = Base64.getDecoder().decode(fields.get("data"));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, 12));
            JSONObject request = new JSONObject(new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8));

            JSONObject reply = new JSONObject().put("code", 0).put("message", "success");
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/updateDevice")) {
                registered.put(request.getString("did"), request.getString("deviceInfo"));
            } else if (path.endsWith("/pullDeviceInfo")) {
                JSONArray devices = new JSONArray();
                for (Map.Entry<String, String> device : registered.entrySet()) {
                    devices.put(new JSONObject().put("did", device.getKey()).put("deviceInfo", device.getValue()));
                }
                reply.put("result", new JSONObject().put("devices", devices));
            }
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(reply.toString().getBytes(StandardCharsets.UTF_8));
            byte[] body = Base64.getEncoder().encode(ByteBuffer.allocate(12 + sealed.length).put(iv).put(sealed).array());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }
}
