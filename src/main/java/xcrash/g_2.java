package xcrash;

/**
 * Converter type implemented by app.ble3.MacAddressConverter.
 */
public interface g_2 {
}
