/*
 * Looks up a platform ID provider class by reflection once, at class initialization, and keeps an
 * instance plus its getOAID(Context) method. A failure stops the lookup at that step, leaving the
 * later fields null. DeviceIdHelper invokes the method only when both fields are non-null.
 */
package device.id;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public final class IdProviderReflection {
    // reflection
    public static final Object provider;
    public static final Method oaidMethod;

    static {
        Object instance = null;
        Method oaid = null;
        try {
            Class<?> clazz = Class.forName("com.android.id.impl.IdProviderImpl");
            instance = clazz.newInstance();
            // The result is discarded; if getUDID is absent, the exception skips the getOAID
            // lookup, so oaidMethod stays null. The getVAID and getAAID checks come later and
            // cannot clear it.
            clazz.getMethod("getUDID", Context.class);
            oaid = clazz.getMethod("getOAID", Context.class);
            clazz.getMethod("getVAID", Context.class);
            clazz.getMethod("getAAID", Context.class);
        } catch (Exception e) {
            Log.e("IdentifierManager", "reflect exception!", e);
        }
        provider = instance;
        oaidMethod = oaid;
    }
}
