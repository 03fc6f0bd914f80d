package com.xiaomi.mi_connect_service.account;

import java.io.Serializable;
import java.security.KeyPair;

/**
 * Key pair of the device certificate, kept beside the certificates in the saved set.
 */
public class SolidKeyPair implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    private final KeyPair keyPair;

    public SolidKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public KeyPair getKeyPair() {
        return this.keyPair;
    }

    public boolean isEmpty() {
        return this.keyPair == null || this.keyPair.getPrivate() == null || this.keyPair.getPublic() == null;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
