package broadcast;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** The process-local broadcast manager for a context (NfcAdvPresenter registers its receiver on it). */
public final class AppContextInitializer {

    public static LocalBroadcastManager getManager(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }
}
