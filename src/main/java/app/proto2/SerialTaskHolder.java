/*
 * Lazily created singleton that holds a shared lock object and an atomic counter starting at 0.
 */
package app.proto2;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class SerialTaskHolder {

  public static volatile SerialTaskHolder instance;

  public SerialTaskHolder() {
    // the executor is created but not kept
    Executors.newSingleThreadExecutor();
  }

  /**
   * The volatile field lets the unlocked first check see a fully built object, and the locked
   * second check stops two racing threads from both constructing one.
   */
  public static SerialTaskHolder getInstance() {
    if (instance == null) {
      synchronized (SerialTaskHolder.class) {
        if (instance == null) {
          instance = new SerialTaskHolder();
        }
      }
    }
    return instance;
  }

  public final Object lock = new Object();

  public final AtomicInteger counter = new AtomicInteger(0);
}
