/*
 * Broadcast receiver whose only action is logging each intent it receives together with a fixed
 * region label; it starts nothing and keeps no state.
 */
package com.xiaomi.continuity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.continuity.netbus.utils.Log;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = "ContinuityDevice.Boot";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.i(TAG, "onReceive:" + intent);
        Log.i(TAG, "flavor_region:global");
    }
}
