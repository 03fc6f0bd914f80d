/*
 * Mutable holder for one handshake session's keys, nonce, pin, token, salt and peer details. Every
 * field is public, nullable and starts null, and createSession attaches a fresh instance to each
 * handshake session.
 */
package identity;

import androidx.annotation.Nullable;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;

public final class SessionKeys {

    @Nullable
    public SecretKey sharedKey;
    @Nullable
    public byte[] nonce;
    @Nullable
    public String pin;
    @Nullable
    public PublicKey localPublicKey;
    @Nullable
    public PrivateKey localPrivateKey;
    @Nullable
    public String sessionToken;
    @Nullable
    public byte[] salt;
    @Nullable
    public String peerId;
    @Nullable
    public String peerName;
    @Nullable
    public PublicKey remotePublicKey;
    @Nullable
    public PublicKey peerPublicKey;
}
