/*
 * Chooses a floating mode from device and intent: 2 on pads, 1 on foldables, 0 otherwise; pad wins
 * if both hold, and an intent carrying the NullExchangeStore.hasMiuiFlag flag always gets 0.
 */
package app.tasks;

import android.content.Intent;

import androidx.annotation.NonNull;

import network.exchange.store.NullExchangeStore;
import miuix.appcompat.app.AppCompatActivity;
import ud.DeviceFlags;

public final class FloatingWindowHelper {
    public static int getFloatingMode(@NonNull AppCompatActivity owner) {
        Intent intent = owner.getIntent();
        boolean hasMiuiFlag = NullExchangeStore.hasMiuiFlag(intent);
        if (!hasMiuiFlag && DeviceFlags.isPad) {
            return 2;
        }
        return !hasMiuiFlag && DeviceFlags.isFoldable ? 1 : 0;
    }
}
