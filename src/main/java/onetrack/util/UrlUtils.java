/*
 * Provides two URL helpers: merging comma-separated parameter lists into one set, and choosing an
 * identity endpoint host from the server's machine code. buildCertUrl returns null whenever the
 * context, the server bean or the machine code gives no usable region.
 */
package onetrack.util;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.smarthome.frame.server_compact.ServerBean;

import java.util.Arrays;
import java.util.HashSet;

import app.ble3.Logger2;
import server.ServerBeanProvider;
import transmitter.PubSubLog;

public final class UrlUtils {

    /**
     * Unions the comma-separated items of both strings; duplicates collapse, so "a,b" and "b,c"
     * give {a,b,c}, and null or empty inputs add nothing.
     */
    public static HashSet<String> mergeParams(String studioParams, String userSetting) {
        HashSet<String> hashSet = new HashSet<String>();
        try {
            String[] splitStudioParams = !TextUtils.isEmpty(studioParams) ? studioParams.split(",") : null;
            if (splitStudioParams != null && splitStudioParams.length > 0) {
                hashSet.addAll(Arrays.asList(splitStudioParams));
            }
            String[] splitUserSetting = !TextUtils.isEmpty(userSetting) ? userSetting.split(",") : null;
            if (splitUserSetting != null && splitUserSetting.length > 0) {
                hashSet.addAll(Arrays.asList(splitUserSetting));
            }
        } catch (Exception e2) {
            PubSubLog.error("n5.l", "mergeParams error: " + e2.getMessage());
        }
        return hashSet;
    }


    public static final int TYPE_NONE = 0;

    public static String buildCertUrl(Context context, String path) {
        if (context == null) {
            Logger2.warn("CertUrl", "context is null");
            return null;
        } else {
            // Without a server bean there is no machine code to map, so null is returned.
            ServerBean serverBean = ServerBeanProvider.getServerBean(context);
            if (serverBean == null) {
                Logger2.warn("CertUrl", "serverBean is null");
                return null;
            } else {
                String machineCode = serverBean.machineCode;
                Logger2.info("CertUrl", "machineCode of serverBean: " + machineCode);
                int region;
                // Maps the machine code to an index first; any code other than the five listed
                // gives -1.
                switch (machineCode) {
                    case "de":
                        region = 0;
                        break;
                    case "i2":
                        region = 1;
                        break;
                    case "ru":
                        region = 2;
                        break;
                    case "sg":
                        region = 3;
                        break;
                    case "us":
                        region = 4;
                        break;
                    default:
                        region = -1;
                        break;
                }

                String idmDomain;
                // Each index picks its own host and appends path with no separator, so path must
                // carry its own leading slash: "sg" with "/cert" gives the sg host followed by
                // /cert, while -1 reaches the default and returns null.
                switch (region) {
                    case 0:
                        idmDomain = "https://de-idm.api.vendor.example".concat(path);
                        return idmDomain;
                    case 1:
                        idmDomain = "https://i2-idm.api.vendor.example".concat(path);
                        return idmDomain;
                    case 2:
                        idmDomain = "https://ru-idm.api.vendor.example".concat(path);
                        return idmDomain;
                    case 3:
                        idmDomain = "https://sg-idm.api.vendor.example".concat(path);
                        return idmDomain;
                    case 4:
                        idmDomain = "https://us-idm.api.vendor.example".concat(path);
                        return idmDomain;
                    default:
                        return null;
                }
            }
        }
    }


}
