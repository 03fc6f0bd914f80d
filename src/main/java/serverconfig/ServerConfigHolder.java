package serverconfig;

import com.xiaomi.smarthome.frame.server_compact.ServerBean;

/**
 * The cloud server region last configured, if any.
 */
public final class ServerConfigHolder {

    public static volatile ServerBean serverBean;

    private ServerConfigHolder() {
    }
}
