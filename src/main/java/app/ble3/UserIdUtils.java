/*
 * Looks up Android user ids through hidden platform methods reached by reflection. Each method
 * catches its failures and returns a sentinel instead: -10000 for the kid-space id and -1 for the
 * other two. Callers must compare against these values rather than expect exceptions.
 */
package app.ble3;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class UserIdUtils {

  public static int getKidSpaceId(Context context) {
    try {
      Class[] paramTypes = new Class[4];
      paramTypes[0] = ContentResolver.class;
      paramTypes[1] = String.class;
      paramTypes[2] = int.class;
      paramTypes[3] = int.class;
      // The arguments follow the parameter types above: resolver, setting name, -10000 as the
      // default when the setting is absent, and user 0 as the user whose settings are read.
      Object[] objs = {context.getContentResolver(), "kid_user_id", -10000, 0};
      // Hidden API, reached through reflection
      Method method = Settings.Secure.class.getDeclaredMethod("getIntForUser", paramTypes);
      method.setAccessible(true);
      // The method is static, so the receiver is null, and the boxed result unboxes into the int
      // return.
      return (int) method.invoke(null, objs);
    } catch (Exception e) {
      Logger2.error("UidUtil", "getKidSpaceId: ", e);
    }
    // Reached only after an exception. This is the same value as the setting default, so a failed
    // lookup and an unset setting look identical to callers.
    return -10000;
  }

  public static int getMyUserId() {
    Integer getMyUserId = null;
    Class userHandleClass = null;
    try {
      userHandleClass = Class.forName("android.os.UserHandle");
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    try {
      getMyUserId = (Integer) Reflect.invokeStatic(userHandleClass, "myUserId", null);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    // A null result from any of the caught failures becomes -1.
    return getMyUserId != null ? getMyUserId : -1;
  }

  public static int getCurrentUserId() {
    Class clazz = null;
    Integer getCurrentUserId = -1;
    // Only device types 1 and 8 attempt the lookup; every other type returns -1 without
    // reflection.
    if (DeviceConstants.deviceType == 1
        || DeviceConstants.deviceType == 8) {
      try {
        clazz = Class.forName("miui.securityspace.CrossUserUtils");
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
      try {
        getCurrentUserId = (Integer) Reflect.invokeStatic(clazz, "getCurrentUserId", null);
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
    }
    // On a caught failure the assignment never happens, so the initial -1 is returned.
    return getCurrentUserId;
  }
}
