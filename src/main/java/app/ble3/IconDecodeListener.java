package app.ble3;

/** Told by NotificationStarter once the notification icon is decoded (MiConnectService.NotificationIconListener). */
public interface IconDecodeListener {
}
