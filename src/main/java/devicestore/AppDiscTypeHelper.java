/*
 * Copies a disc-type enum's id into the shared ConnFlags.flagMode after logging it; a null
 * argument leaves the flag unchanged.
 */
package devicestore;

import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.ConnFlags;

import text.StringFormatter;

import app.ble3.Logger2;

public final class AppDiscTypeHelper {

    public static final int DEFAULT = 0x00000000;

    public static void setAppDiscType(AppDiscTypeEnum appDiscTypeEnum) {
        if (appDiscTypeEnum != null) {
            Logger2.info("d", "setsAppDiscTypeEnum:" + appDiscTypeEnum.name());

            int flag = appDiscTypeEnum.getId();

            Logger2.info("AppManager", StringFormatter.format(flag, "setInviteAppDiscType:"));
            // Every later reader of ConnFlags.flagMode sees this value; the earlier one is not
            // kept.
            ConnFlags.flagMode = flag;
        }

    }
}
