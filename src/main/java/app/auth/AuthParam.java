/*
 * Plain holder for the values one call to AuthSigner.buildAuthParam produces for a signed request:
 * the nonce, random rc4 string, cookie, encrypted data, signature, type labels and the derived
 * session key bytes. Every field is public and mutable, and nothing here checks them.
 */
package app.auth;

import java.util.Arrays;

public final class AuthParam {
    public byte[] sessionSecurityBytes;
    public String nonce;
    public String rc4;
    public String cookie;
    public String genData;
    public String signature;
    public String encryptType;
    public String hashType;
    public String cUserId;

    @Override
    public final String toString() {
        // The key bytes are printed through Arrays.toString, so they show as a bracketed list of
        // signed byte values.
        return "AuthParam{sessionSecurityBytes=" + Arrays.toString(this.sessionSecurityBytes) + ", nonce='" + this.nonce + "', rc4='" + this.rc4 + "', cookie='" + this.cookie + "', sessionSecurity='" + "null" + "', genData='" + this.genData + "', signature='" + this.signature + "', encryptType='" + this.encryptType + "', hashType='" + this.hashType + "', cUserId='" + this.cUserId + "'}";
    }
}
