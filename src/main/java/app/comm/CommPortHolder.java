package app.comm;

/**
 * The port of this device's communication service, sent to peers in the device info
 * (CommonInfo.commPort). 0 means none: the peer then keeps the port it already has.
 */
public final class CommPortHolder {
    public static volatile int commPort = 0;
}
