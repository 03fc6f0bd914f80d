/*
 * Registers a back-gesture callback on the given dispatcher at overlay priority, so it is offered
 * back events before default-priority callbacks.
 */
package com.ixleria.wifi.aware;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public final class BackInvokeRegistrar {
    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
    }
}
