/*
 * Holds the process-wide AccountTracker and checks over the network whether a device hash is known
 * for the signed-in account. getInstance creates the tracker lazily with double-checked locking on
 * LOCK, and the volatile field makes the finished object visible to other threads. verifyDevice
 * depends on that tracker: it takes the service token, posts a JSON body through the encrypted
 * request manager with the shared cookie manager, and maps the reply to one of three VerifyStatus
 * values.
 */
package account.cert;

import android.content.Context;
import android.text.TextUtils;

import app.ble3.Logger2;
import app.network.EncryptedRequestManager;
import app.network.NetworkClient;

import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum.VerifyStatus;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import java.util.ArrayList;
import java.util.List;

import onetrack.util.UrlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountModule2 {
    public static final Object LOCK = new Object();
    public static volatile AccountTracker instance = null;

    /**
     * Two threads racing past the first null check both enter LOCK, but only the first creates the
     * tracker; the second finds it set at the inner check.
     */
    public static AccountTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AccountTracker(context);
                }
            }
        }
        return instance;
    }

    public static VerifyStatus verifyDevice(String didHash) {
        Logger2.info("AccountModule", "verifyDevice %s", didHash);
        // Reads the field directly instead of calling getInstance, so before any getInstance call,
        // or with no account, the result is NOT_VERIFIED and no request is sent.
        if (instance != null && instance.hasAccount()) {
            List<String> deviceList = new ArrayList<>();
            deviceList.add(didHash);
            MiServiceTokenInfo serviceTokenInfo = getInstance(MyApplication.getContext()).getServiceToken();
            NetworkClient clientHolder = NetworkClient.NetworkClientHolder.INSTANCE.getINSTANCE();
            JSONObject jSONObject = new JSONObject();
            JSONArray devPostBody = new JSONArray();
            // deviceList holds only didHash, so the body is {"devices":[{"didHash":didHash}]}. An empty
            // didHash gives an empty devices array.
            for (String did : deviceList) {
                if (!TextUtils.isEmpty(did)) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("didHash", did);
                    } catch (JSONException e) {
                        Logger2.error("NetworkApiManager", "verifyDevices: err when put did:" + e.getMessage());
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    devPostBody.put(json);
                }
            }
            Logger2.debug("verdevices", devPostBody.toString());
            try {
                jSONObject.put("devices", devPostBody);
            } catch (JSONException e3) {
                e3.printStackTrace();
            } catch (Exception e4) {
                e4.printStackTrace();
            }
            Logger2.debug("verdevices", jSONObject.toString());
            String devicesVerifyUrlHttps = UrlUtils.buildCertUrl(MyApplication.getContext(), "/app/appgateway/miot/miconnect_server/MiconnectService/common/checkdids");
            Logger2.info("CertUrl", "getDeviceVerifyUrl: ".concat(devicesVerifyUrlHttps == null ? "null" : devicesVerifyUrlHttps));
            String serviceResource = "/app/appgateway/miot/miconnect_server/MiconnectService/common/checkdids";
            // An empty built URL leaves the response null, so the method falls through to
            // NOT_VERIFIED.
            if (TextUtils.isEmpty(devicesVerifyUrlHttps)) {
                Logger2.error("NetworkApi", "verifyDevicesUrl is null");
                devicesVerifyUrlHttps = null;
            } else {
                // The reply text is stored back into the variable that held the URL, so from here
                // on it holds the server reply or null.
                devicesVerifyUrlHttps = EncryptedRequestManager.Holder.INSTANCE.syncSendRequest(serviceTokenInfo, devicesVerifyUrlHttps, serviceResource, jSONObject.toString(), clientHolder.cookieManager, true);
            }
            Logger2.debug("AccountModule", devicesVerifyUrlHttps);
            // With a response, success means didHash is among the returned didHash values. No match or
            // a parse error gives VERIFIED_FAILED, while no response at all gives NOT_VERIFIED.
            if (devicesVerifyUrlHttps != null) {
                try {
                    // Expects a reply shaped {"result":{"devices":[{"didHash":...}, ...]}}; a
                    // missing key, or an entry without didHash reached before a match, throws
                    // JSONException and ends in VERIFIED_FAILED.
                    JSONArray devices = new JSONObject(devicesVerifyUrlHttps).getJSONObject("result").getJSONArray("devices");
                    Logger2.debug("AccountModule", "Get devices: %s", devices.toString());
                    for (int i = 0; i < devices.length(); i++) {
                        if (didHash.equals(devices.getJSONObject(i).getString("didHash"))) {
                            return VerifyStatus.VERIFIED_SUCCEED;
                        }
                    }
                } catch (JSONException e5) {
                    e5.printStackTrace();
                    Logger2.debug("AccountModule", "Incorrect json format %s", devicesVerifyUrlHttps);
                }
                return VerifyStatus.VERIFIED_FAILED;
            }
            return VerifyStatus.NOT_VERIFIED;
        }
        return VerifyStatus.NOT_VERIFIED;
    }
}
