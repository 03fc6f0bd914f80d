package app.ble3;

/**
 * Marks the one waiting for NotificationStarter's decoded icon.
 */
public interface IconDecodeListener {
}
