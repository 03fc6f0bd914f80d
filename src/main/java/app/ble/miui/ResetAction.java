/*
 * Clears a DeviceSession's connection state when the base task is reset.
 */
package app.ble.miui;

    public final class ResetAction extends BleGattManager.BaseTask {
        public final DeviceSession session;

        public ResetAction(final DeviceSession session) {
            session.super();
            this.session = session;
        }

        @Override
        public final void reset() {
            session.gatt = null;
            session.characteristicHandlers.clear();
            session.requestHandler.mtu = 23;
            session.connected = false;
            // Zeroing versionCode matters because VersionListener adds to it with +=;
            // firmwareVersion is left unchanged.
            session.versionCode = 0;
        }
    }
