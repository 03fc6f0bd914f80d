package miuix.autodensity;

/**
 * Type of AdvertisingManager's helper field; no member of it is called.
 */
public final class b_2 {
}
