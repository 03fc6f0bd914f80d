/*
 * Holds one shared Looper reference, null until assigned; volatile so threads see updates.
 */
package ble.channel;

import android.os.Looper;

public final class LooperHolder {
    public static volatile Looper looper = null;
}
