package com.xiaomi.mi_connect_service.bonjour;

public final class CredentialsUtil {
    /**
     * Ways a CoAP peer may authenticate its DTLS session.
     */
    public enum Mode {
        PSK, ECDHE_PSK, RPK, X509, NO_AUTH
    }
}
