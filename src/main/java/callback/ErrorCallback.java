package callback;

/** Marks the listener a BLE request reports its error to. */
public interface ErrorCallback {
}
