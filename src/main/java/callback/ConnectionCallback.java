package callback;

/** Marks the listener a BLE request reports its result to. */
public interface ConnectionCallback {
}
