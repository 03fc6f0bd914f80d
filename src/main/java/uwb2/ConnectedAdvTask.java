package uwb2;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;

/** Source of the HMAC instances that Hkdf extracts and expands with (HkdfHolder keeps one). */
public abstract class ConnectedAdvTask {

    public static final class MacProvider extends ConnectedAdvTask {
        public Mac createMac() {
            try {
                return Mac.getInstance("HmacSHA256");
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
