/*
 * Holds planar distance helpers, a reflective intent-flag test, and an ExchangeStore that keeps
 * nothing. The store never records exchanges, so get always returns null, size stays zero, add
 * returns null and replace reports success without changing anything; start, stop and setExecutor
 * do nothing.
 */
package network.exchange.store;

import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ScheduledExecutorService;

import org.eclipse.californium.core.network.Exchange;
import org.eclipse.californium.core.network.KeyMID;

import util.ReflectionUtils;

public final class NullExchangeStore implements ExchangeStore
{
  /**
   * Uses Math.hypot for the Euclidean distance; for example, (0, 0) to (3, 4) gives 5.
   */
  public static float distance(float x1, float y1, float x2, float y2)
  {
    float dx = x2 - x1;
    float dy = y2 - y1;
    return (float)Math.hypot(dx, dy);
  }
  
  // Largest distance from the point (x, y) to any corner of the rectangle (0, 0)-(width, height).
  public static float maxDistance(float x, float y, float width, float height)
  {
    float topLeft = distance(x, y, 0.0F, 0.0F);
    float topRight = distance(x, y, width, 0.0F);
    float bottomRight = distance(x, y, width, height);
    float bottomLeft = distance(x, y, 0.0F, height);
    // Strict comparisons send ties on to later checks, which return an equal value; e.g. point (1,
    // 1) in a 4 by 3 rectangle yields bottomRight, √13 ≈ 3.61.
    if ((topLeft > topRight) && (topLeft > bottomRight) && (topLeft > bottomLeft)) {
      return topLeft;
    }
    if ((topRight > bottomRight) && (topRight > bottomLeft)) {
      return topRight;
    }
    if (bottomRight > bottomLeft) {
      return bottomRight;
    }
    return bottomLeft;
  }
  
  // Reads the MIUI-specific intent flags via reflection and tests bit 0x10.
  public static boolean hasMiuiFlag(Intent intent)
  {
    // Starting at zero means a null intent or a failed reflective call yields false.
    int flags = 0;
    if (intent != null) {
      try
      {
        int value = ((Integer)ReflectionUtils.invokeMethod(Intent.class, intent, "getMiuiFlags", new Class[0])).intValue();
        flags = value;
      }
      catch (NoSuchMethodException|IllegalAccessException|InvocationTargetException e)
      {
        Log.e("IntentUtils", " getMiuiFlags error: " + e);
      }
    }
    return (flags & 0x10) != 0;
  }
  
  @Override
  public Exchange add(KeyMID key, Exchange exchange) {
    return null;
  }
  
  @Override
  public void setExecutor(ScheduledExecutorService executor) {}
  
  @Override
  public Exchange get(KeyMID key)
  {
    return null;
  }
  
  @Override
  public boolean replace(KeyMID key, Exchange expected, Exchange replacement)
  {
    return true;
  }
  
  @Override
  public int size()
  {
    return 0;
  }
  
  @Override
  public void start() {}
  
  @Override
  public void stop() {}
}
