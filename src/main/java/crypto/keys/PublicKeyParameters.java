/*
 * Public key parameters: the constructor marks the key public and stores its own copy of the input
 * bytes.
 */
package crypto.keys;

import org.bouncycastle.util.Arrays;

public final class PublicKeyParameters
        extends NamedKeyParameters {
    public final byte[] keyData;

    public PublicKeyParameters(byte[] keyData, String algorithm) {
        super(false, algorithm);
        this.keyData = Arrays.clone(keyData);
    }
}
