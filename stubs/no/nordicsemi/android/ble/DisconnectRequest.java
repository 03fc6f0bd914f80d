package no.nordicsemi.android.ble;

/** Stand-in for the BLE library's disconnect request. */
public final class DisconnectRequest extends Request {
    public DisconnectRequest(Type type) {
        super(type);
    }
}
