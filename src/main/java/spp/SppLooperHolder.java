/*
 * Lazily starts one shared HandlerThread named Spp Dispatcher and hands out its looper.
 * Double-checked locking on a volatile field means concurrent first calls create only one thread.
 */
package spp;

import android.os.HandlerThread;
import android.os.Looper;

public final class SppLooperHolder {

    public static volatile Looper looper;
    public static final Object lock = new Object();

    public static Looper getLooper() {
        if (looper == null) {
            synchronized (lock) {
                if (looper == null) {
                    HandlerThread thread = new HandlerThread("Spp Dispatcher");
                    thread.start();
                    looper = thread.getLooper();
                }
            }
        }
        return looper;
    }
}
