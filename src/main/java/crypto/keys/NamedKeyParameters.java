/*
 * Key parameters that attach a free-form algorithm name to the superclass's private/public flag.
 */
package crypto.keys;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

public class NamedKeyParameters
        extends AsymmetricKeyParameter {
    public final String algorithm;

    public NamedKeyParameters(boolean isPrivate, String algorithm) {
        super(isPrivate);
        this.algorithm = algorithm;
    }
}
