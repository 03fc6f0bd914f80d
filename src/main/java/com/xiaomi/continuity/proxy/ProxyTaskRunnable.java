/*
 * Runs one deferred action picked by type. Type 0 applies an identity change on a
 * ProxyBleAdvertisingService target, and any other type clears the dynamic app filter of a
 * BackgroundScanManager's BLE manager.
 */
package com.xiaomi.continuity.proxy;

import app.discovery.BackgroundScanManager;

public final class ProxyTaskRunnable implements Runnable {
	public final int type;
	public final Object target;

	public ProxyTaskRunnable(Object target, int type) {
		this.type = type;
		this.target = target;
    }

    @Override
	public final void run() {
		switch (type) {
			case 0:
				((ProxyBleAdvertisingService) target).applyIdentityInfoChange();
				return;
			// Every non-zero type casts target to BackgroundScanManager, so the type must match
			// the target passed in.
			default:
				BluetoothLeManager bluetoothLeManager = ((BackgroundScanManager) target).leManager;
				if (bluetoothLeManager != null) {
					bluetoothLeManager.clearDynamicAppFilter();
				}
		}
    }
}
