/*
 * Fetches a certificate string over the encrypted request channel. It builds the endpoint URL from
 * the application context and sends an empty JSON object through the shared
 * EncryptedRequestManager, using the shared NetworkClient's cookie manager. It then reads
 * result.cert out of the decrypted reply.
 */
package app.network;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import app.ble3.Logger2;

import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import onetrack.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class CertFetcher {
    /**
     * 同步获取二级证书
     *
     * @param tokenInfo 用户 Token 信息
     * @return 证书字符串，失败返回 null
     */
    @WorkerThread
    public static String fetchSecondClassCert(MiServiceTokenInfo tokenInfo) {
        NetworkClient networkClient = NetworkClient.NetworkClientHolder.INSTANCE.getINSTANCE();
        String certUrl = UrlUtils.buildCertUrl(MyApplication.getContext(),
                "/app/appgateway/miot/miconnect_server/MiconnectService/common/lv2Cert");
        Logger2.verbose("CertUrl", "getMiJiaSecondClassUrl: ".concat(certUrl == null ? "null" : certUrl));
        String cert = null;
        String result = null;
        // An empty URL skips the request, so result stays null and the JSON parse below fails,
        // which returns null.
        if (TextUtils.isEmpty(certUrl)) {
            Logger2.error("NetworkApi", "secondClass Cert url is null");
        } else {
            // Passing true allows one token refresh and resend when the server answers 401 with
            // code 3; any failure comes back as null.
            result = EncryptedRequestManager.Holder.INSTANCE.syncSendRequest(
                    tokenInfo,
                    certUrl,
                    "/app/appgateway/miot/miconnect_server/MiconnectService/common/lv2Cert",
                    new JSONObject().toString(),
                    networkClient.cookieManager,
                    true
            );
        }
        // A null or malformed reply, or one without result.cert, lands in one of the catches and
        // leaves cert null.
        try {
            cert = new JSONObject(result).getJSONObject("result").getString("cert");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return cert;
    }
}
