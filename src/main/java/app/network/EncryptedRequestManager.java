/*
 * Sends a signed, AES-GCM-encrypted POST and returns the decrypted reply, or null on any failure.
 * syncSendRequest resets the cookie store to the token's user id and service token, then builds a
 * 12-byte nonce. It hashes the nonce with the token's security value into a session key, encrypts
 * the payload, signs it through AesUtils and posts the form with okHttpClient. The same session
 * key decrypts a 200 reply, and a 401 whose JSON code is 3 refreshes the token and resends once.
 * The cookie manager passed in is cleared and refilled on every call.
 */
package app.network;

import android.text.TextUtils;
import android.util.Base64;

import app.account2.AccountTokenUtil;
import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.ble3.SystemPropertyUtil;
import app.ble3.TransformKeyHolder;

import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import crypto2.AesUtils;

import db.Base64Util;
import db.RandomSource;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RealCall;

import org.json.JSONException;
import org.json.JSONObject;

public final class EncryptedRequestManager {
    /**
     * Must be set before syncSendRequest is called; while it is null each call logs and returns
     * null without touching cookies.
     */
    public OkHttpClient okHttpClient;
    /**
     * Adds one cookie for url with the fixed domain and path "/". A null manager makes this a
     * no-op, and a url that is not a valid URI silently adds nothing.
     */
    public static void addCookie(CookieManager cookieManager, String url, String name, String value) {
        if (cookieManager != null) {
            HttpCookie httpCookie = new HttpCookie(name, value);
            httpCookie.setDomain(".service.example");
            httpCookie.setPath("/");
            try {
                cookieManager.getCookieStore().add(new URI(url), httpCookie);
            } catch (URISyntaxException e) {
            }
        }
    }
    /**
     * Holder idiom: the single instance is created when Holder is first touched, and class loading
     * makes that setup happen once.
     */
    public static final class Holder {
        public static final EncryptedRequestManager INSTANCE = new EncryptedRequestManager();
    }
    /**
     * Blocks the calling thread for the whole round trip, and for a second one after a token
     * refresh. path is used for signing and url is the full endpoint. refreshToken false disables
     * the retry, so recursion stops after one resend.
     */
    public final String syncSendRequest(MiServiceTokenInfo serviceToken, String url, String path, String data, CookieManager cookieManager, boolean refreshToken) {
        Response response;
        AesUtils.SessionSecurity sessionSecurity = null;
        // The early return needs both checks to hold: a device without the restriction, or one
        // whose system property allows network, goes on.
        if (DeviceConstants.isNetworkRestricted() && !SystemPropertyUtil.isNetworkAllowed(MyApplication.getContext())) {
            Logger2.error("MiJiaEncyptNetRequestManager", "cannot reach network because of lack of need.");
            return null;
        }
        if (serviceToken != null) {
            Logger2.verbose("MiJiaEncyptNetRequestManager", serviceToken.toString());
        }
        SecureRandom secureRandom = new SecureRandom();
        // Start time for the elapsed log after the request; it spans key setup, encryption and the
        // HTTP call.
        long currentTimeMillis = System.currentTimeMillis();
        if (serviceToken == null) {
            Logger2.error("MiJiaEncyptNetRequestManager", "syncSendRequest:serviceToken is null");
            response = null;
        } else if (this.okHttpClient == null) {
            Logger2.error("MiJiaEncyptNetRequestManager", "error okHttpClient is null");
            response = null;
        } else {
            // Clearing first leaves only this token's cUserId and serviceToken cookies, so cookies
            // from an earlier user are not sent along.
            if (cookieManager != null) {
                cookieManager.getCookieStore().removeAll();
            }
            Logger2.verbose("MiJiaEncyptNetRequestManager", "cookieManager has clear");
            addCookie(cookieManager, url, "cUserId", serviceToken.cUserId);
            Logger2.verbose("MiJiaEncyptNetRequestManager", "cUserId added as: %s ", serviceToken.cUserId);
            addCookie(cookieManager, url, "serviceToken", serviceToken.serviceToken);
            Logger2.verbose("MiJiaEncyptNetRequestManager", "serviceToken added");
            String serviceTokenAuth = serviceToken.ssecurity;
            long currentTimeMillis2 = System.currentTimeMillis();
            SecureRandom nonceRandom = RandomSource.secureRandom;
            // Nonce: a random long followed by the current time in minutes.
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            try {
                dataStream.writeLong(RandomSource.secureRandom.nextLong());
                // Example: at 120000 ms since the epoch this writes minute 2. The stream then
                // holds 8 random bytes plus 4 big-endian minute bytes, 12 in all, which Base64
                // turns into a 16-character nonce.
                dataStream.writeInt((int) (currentTimeMillis2 / 60000L));
                dataStream.flush();
            } catch (IOException e) {
            }
            Object[] nonceArgs = new Object[1];
            String nonce = Base64Util.encode(byteStream.toByteArray());
            nonceArgs[0] = nonce;
            Logger2.verbose("MiJiaEncyptNetRequestManager", "nonceBase64 added as: %s", nonceArgs);
            // Flag 2 is Base64.NO_WRAP; decoding the nonce just encoded gives back the same 12
            // bytes that feed both the form field and the key hash.
            byte[] nonceBytes = Base64.decode(nonce, 2);
            int length = nonceBytes.length;
            byte[] nonceCopy = new byte[length];
            System.arraycopy(nonceBytes, 0, nonceCopy, 0, nonceBytes.length);
            // Set only when SHA-256 is unavailable, so that case is logged apart from an empty
            // security value.
            boolean digestMissing = false;
            try {
                // An empty ssecurity means no key can be derived, so the request is dropped before
                // any network use.
                if (TextUtils.isEmpty(serviceTokenAuth)) {
                    Logger2.error("a", "nonce or serviceSecurity is null : err!");
                    sessionSecurity = null;
                } else {
                    // Session key is SHA-256 over the decoded security value followed by the nonce.
                    byte[] securityBytes = Base64.decode(serviceTokenAuth, 2);
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                    // The buffer is sized exactly to both parts, so array() yields only the
                    // security bytes then the nonce bytes. A 32-byte security value gives 44
                    // bytes, hashed into a 32-byte key, which makes the cipher AES-256.
                    ByteBuffer buffer = ByteBuffer.allocate(length + securityBytes.length);
                    buffer.put(securityBytes);
                    buffer.put(nonceCopy);
                    byte[] sessionKey = messageDigest.digest(buffer.array());
                    sessionSecurity = new AesUtils.SessionSecurity();
                    sessionSecurity.key = sessionKey;
                }
            } catch (NoSuchAlgorithmException e) {
                Logger2.debug("MiJiaEncyptNetRequestManager", "sessionSecurity is null because NoSuchAlgorithmException");
                sessionSecurity = null;
                digestMissing = true;
            }
            if (digestMissing) {
                response = null;
            } else if (sessionSecurity == null) {
                Logger2.debug("MiJiaEncyptNetRequestManager", "query result null because session is null");
                response = null;
            } else {
                String signPath;
                String _encrypt;
                Random random = new SecureRandom();
                StringBuffer stringBuffer = new StringBuffer();
                // Ten characters drawn uniformly from these 62 letters and digits form rc4Hash,
                // which is both passed to signing and sent as a form field.
                String string = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
                for (int i = 0; i < 10; i++) {
                    int index = random.nextInt(string.length());
                    stringBuffer.append(string.charAt(index));
                }
                String rc4Hash = stringBuffer.toString();
                // The signature covers the path without its leading "/app", so "/app/appgateway/x"
                // is signed as "/appgateway/x"; other paths are signed as given.
                if (path.startsWith("/app")) {
                    signPath = path.substring(4);
                } else {
                    signPath = path;
                }
                byte[] key = sessionSecurity.key;
                // A null key or empty data leaves _encrypt null instead of encrypting.
                if (key == null || TextUtils.isEmpty(data)) {
                    Logger2.error("a", "encrypt: sessionSecurity or data null: error out!");
                    _encrypt = null;
                } else {
                    try {
                        byte[] transformKey = TransformKeyHolder.TRANSFORM_KEY;
                        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
                        Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
                        // Mode 1 is ENCRYPT_MODE. With no IV supplied the GCM provider generates a
                        // fresh random one, which getIV reads back so it can be sent with the
                        // data.
                        instance.init(1, secretKeySpec);
                        byte[] iv = instance.getIV();
                        // The JCE GCM output carries the authentication tag at its end.
                        byte[] doFinal = instance.doFinal(data.getBytes(StandardCharsets.UTF_8));
                        // Output layout: IV followed by the ciphertext.
                        byte[] encrypted = new byte[(iv.length + doFinal.length)];
                        System.arraycopy(iv, 0, encrypted, 0, iv.length);
                        System.arraycopy(doFinal, 0, encrypted, iv.length, doFinal.length);
                        _encrypt = Base64.encodeToString(encrypted, 2);
                    } catch (Exception e) {
                        Logger2.error("AESEncryptionUtils", "encrypt failed: " + e.getMessage());
                        return null;
                    }
                }
                byte[] signRequest = null;
                try {
                    // A missing algorithm leaves signRequest null, which is then handled like a
                    // signature that could not be built.
                    signRequest = AesUtils.signRequest(signPath, _encrypt, rc4Hash, sessionSecurity);
                } catch (NoSuchAlgorithmException e) {
                    Logger2.debug("MiJiaEncyptNetRequestManager", "signature generate err: NoSuchAlgorithmException2");
                }
                if (signRequest == null) {
                    Logger2.debug("MiJiaEncyptNetRequestManager", "result null because signature is null");
                    response = null;
                } else {
                    String _signature = Base64.encodeToString(signRequest, 2);
                    // The form carries the nonce, the random string, the Base64 signature and the
                    // Base64 IV-plus-ciphertext; the session key itself is never sent.
                    FormBody.Builder builder = new FormBody.Builder();
                    builder.add("_nonce", nonce);
                    builder.add("rc4_hash__", rc4Hash);
                    builder.add("signature", _signature);
                    builder.add("data", _encrypt);
                    FormBody formBody = builder.build();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(url);
                    // These headers mark the protocol flags and that the body is AES-encrypted.
                    requestBuilder.addHeader("X-XIAOMI-PROTOCAL-FLAG", "PROTOCAL-HTTPS");
                    requestBuilder.addHeader("X-XIAOMI-PROTOCAL-FLAG-CLI", "PROTOCAL-HTTP2");
                    requestBuilder.addHeader("MIOT-ENCRYPT-ALGORITHM", "ENCRYPT-AES");
                    requestBuilder.method("POST", formBody);
                    Request request = requestBuilder.build();
                    OkHttpClient client = this.okHttpClient;
                    client.getClass();
                    // RealCall is built directly rather than through newCall; false marks it as
                    // not a web socket, and execute below runs it synchronously on this thread.
                    RealCall call = new RealCall(client, request, false);
                    try {
                        response = call.execute();
                        Logger2.debug("MiJiaEncyptNetRequestManager", "return the response get");
                    } catch (Exception e) {
                        String message = e.getMessage();
                        Object[] noArgs = new Object[0];
                        if (!TextUtils.isEmpty(message)) {
                            // Digits are masked before logging, so "timeout after 30000 ms" is
                            // logged as "timeout after ----- ms"; an empty message is logged
                            // unchanged.
                            Logger2.error("MiJiaEncyptNetRequestManager", message.replaceAll("[0-9]", "-"), noArgs);
                        } else {
                            Logger2.error("MiJiaEncyptNetRequestManager", message, noArgs);
                        }
                        response = null;
                    }
                }
            }
        }
        Logger2.verbose("MiJiaEncyptNetRequestManager", "first query time is %s ms", String.valueOf(System.currentTimeMillis() - currentTimeMillis));
        if (response != null) {
            ResponseBody responseBody = response.body();
            int statusCode = response.code();
            // Any non-200 status yields null, except a 401 whose JSON body has code 3 while
            // refreshToken is true, which triggers one refresh and resend.
            if (statusCode != 200) {
                Logger2.error("MiJiaEncyptNetRequestManager", "response code is not 200.[ %d ]", Integer.valueOf(statusCode));
                if (refreshToken && statusCode == 401) {
                    String resTemp;
                    try {
                        // Reading the body consumes it; on a parse error or a code other than 3
                        // control falls through to the close below.
                        resTemp = responseBody.string();
                        Logger2.debug("MiJiaEncyptNetRequestManager", "resTemp imediately return: %s", resTemp);
                    } catch (IOException e) {
                        Logger2.debug("MiJiaEncyptNetRequestManager", "res parsing err: IOException_161");
                        return null;
                    }
                    JSONObject json = null;
                    try {
                        json = new JSONObject(resTemp);
                    } catch (JSONException e2) {
                        Logger2.debug("MiJiaEncyptNetRequestManager", "err when parsing json:%s", e2.getMessage());
                    } catch (Exception e3) {
                        Logger2.debug("MiJiaEncyptNetRequestManager", "err when parsing json:Exception e_171");
                    }
                    if (json == null) {
                        Logger2.error("MiJiaEncyptNetRequestManager", "return null because json parsing is null");
                        return null;
                    }
                    int code = -1;
                    try {
                        code = json.getInt("code");
                    } catch (Exception e) {
                        Logger2.debug("MiJiaEncyptNetRequestManager", "getCode: resJson_181");
                        return null;
                    }
                    if (code == 3) {
                        Logger2.warn("MiJiaEncyptNetRequestManager", "refresh servicetoken because 401 and code is 3");
                        MiServiceTokenInfo updatedToken = AccountTokenUtil.refreshServiceToken(MyApplication.getContext());
                        if (updatedToken == null) {
                            Logger2.error("MiJiaEncyptNetRequestManager", "serviceToken is null when refresh.err");
                            return null;
                        }
                        Logger2.verbose("MiJiaEncyptNetRequestManager", "refresh get: %s", updatedToken.toString());

                        Logger2.verbose("MiJiaEncyptNetRequestManager", "query second time.");
                        // Passing false stops a second 401 from refreshing again, so one call
                        // sends at most two requests; the cookies are rebuilt from the new token.
                        return syncSendRequest(updatedToken, url, path, data, cookieManager, false);
                    }
                }
                // Releases the response for every non-200 path that has not returned earlier.
                responseBody.close();
                Logger2.error("MiJiaEncyptNetRequestManager", "query return null because there is no return");
                return null;
            }
            String body = null;
            try {
                body = responseBody.string();
            } catch (IOException e) {
                Logger2.debug("MiJiaEncyptNetRequestManager", "reponse.string: ioex_210");
            }
            String _requestResult = null;
            // sessionSecurity is non-null here because a response only exists on the branch that
            // built it; the reply is decrypted with the key derived for this request.
            if (!TextUtils.isEmpty(body)) {
                try {
                    String userId = serviceToken.cUserId;
                    _requestResult = AesUtils.decrypt(sessionSecurity, body);
                } catch (Exception e) {
                    Logger2.debug("MiJiaEncyptNetRequestManager", "requestResult:_219");
                }
            }
            Logger2.verbose("MiJiaEncyptNetRequestManager", _requestResult);
            // Null when the body was empty, unreadable or failed to decrypt.
            return _requestResult;
        }
        // Reached when the request was never sent or the call threw.
        Logger2.error("MiJiaEncyptNetRequestManager", "error response is null");
        return null;
    }

}
