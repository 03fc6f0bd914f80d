package app.uwb2;

/** Marks the listener UWB BLE advertising and connections report to (UwbAdapterManager.UwbAdvListenerImpl). */
public interface UwbAdvListener {
}
