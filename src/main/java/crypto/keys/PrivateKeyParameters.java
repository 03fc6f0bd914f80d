/*
 * Private key parameters: the constructor marks the key private and stores its own copy of the
 * input bytes.
 */
package crypto.keys;

import org.bouncycastle.util.Arrays;

public final class PrivateKeyParameters
        extends NamedKeyParameters {
    public final byte[] keyData;

    public PrivateKeyParameters(byte[] keyData, String algorithm) {
        super(true, algorithm);
        this.keyData = Arrays.clone(keyData);
    }
}
