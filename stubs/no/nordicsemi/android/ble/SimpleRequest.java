package no.nordicsemi.android.ble;

/** Stand-in for the BLE library's request with no data of its own (bonding). */
public final class SimpleRequest extends Request {
    public SimpleRequest(Type type) {
        super(type);
    }
}
