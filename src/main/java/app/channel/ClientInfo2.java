package app.channel;

/** A soft AP client cached by its MAC in WifiSoftApChannelWorkflow, with the IP it was given. */
public final class ClientInfo2 {
    public String ip;
}
