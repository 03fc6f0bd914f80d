/*
 * Builds an https base URL from the region code in the ServerBean obtained for a context. The code
 * selects a slot in the caller's domain array, so the array needs at least five entries in the
 * order sg, i2, us, ru, de, which is the order apiDomains and idmDomains follow. Each failure is
 * logged and yields null: a null context, no server bean, or an unknown code.
 */
package network.urls;

import android.content.Context;
import android.text.TextUtils;

import app.ble3.Logger2;

import server.ServerBeanProvider;

import com.xiaomi.smarthome.frame.server_compact.ServerBean;

public final class IdmUrlResolver {
    public static final String[] apiDomains = {"sg.api.cloud.example", "i2.api.cloud.example", "us.api.cloud.example", "ru.api.cloud.example", "de.api.cloud.example"};
    public static final String[] idmDomains = {"sg.idm.cloud.example", "i2.idm.cloud.example", "us.idm.cloud.example", "ru.idm.cloud.example", "de.idm.cloud.example"};

    public static String getIdmUrl(Context context, String[] domains) {
        String domain;
        if (context == null) {
            Logger2.warn("GetIDMUrl", "context null");
            return null;
        }
        ServerBean serverBean = ServerBeanProvider.getServerBean(context);
        if (serverBean == null) {
            Logger2.warn("GetIDMUrl", "server bean null");
            return null;
        }
        String machineCode = serverBean.machineCode;
        Logger2.debug("GetIDMUrl", "machineCode: " + machineCode);
        // getClass throws NullPointerException when the bean has no code, before the switch
        // dereferences it.
        machineCode.getClass();
        char region = 65535;
        // The hash is checked first and equals confirms the match, so each known code gets a
        // region number. Any other code, including one whose hash collides with a known code,
        // leaves region at 65535.
        switch (machineCode.hashCode()) {
            case 3651:
                if (machineCode.equals("ru")) {
                    region = 0;
                    break;
                }
                break;
            case 3742:
                if (machineCode.equals("us")) {
                    region = 1;
                    break;
                }
                break;
            case 3668:
                if (machineCode.equals("sg")) {
                    region = 2;
                    break;
                }
                break;
            case 3305:
                if (machineCode.equals("i2")) {
                    region = 3;
                    break;
                }
                break;
            case 3201:
                if (machineCode.equals("de")) {
                    region = 4;
                    break;
                }
                break;
        }
        // Example: "us" gives region 1, which takes domains[2], the us entry in both shown arrays.
        switch (region) {
            case 0:
                domain = domains[3];
                break;
            case 1:
                domain = domains[2];
                break;
            case 2:
                domain = domains[0];
                break;
            case 3:
                domain = domains[1];
                break;
            case 4:
                domain = domains[4];
                break;
            default:
                domain = "";
                break;
        }
        // The default case gives an empty domain, and a null or empty array entry is caught here
        // as well.
        if (TextUtils.isEmpty(domain)) {
            Logger2.warn("GetIDMUrl", "domain null ".concat(machineCode));
            return null;
        }
        Logger2.info("GetIDMUrl", "domainString: " + domain);
        return "https://" + domain;
    }
}
