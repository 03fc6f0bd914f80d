package hotspot;

/**
 * Set on a soft-AP channel before it connects: while present, the channel leaves SSID and password
 * to the system and publishes the values of the hotspot the system started. It carries no values.
 */
public final class OverrideConfig {
}
