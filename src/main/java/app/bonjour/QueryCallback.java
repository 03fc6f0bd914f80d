package app.bonjour;

/**
 * What MdnsWrapper's discovery reports the services it finds to (DiscoveryGovernor).
 */
public interface QueryCallback {
}
