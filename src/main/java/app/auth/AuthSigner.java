/*
 * Builds the authentication values for one POST request to a path. It creates a fresh nonce and
 * derives a session key from the account's security key and that nonce. It encrypts the request
 * data under that key, then hashes the path, the encrypted data, a random rc4 string and the
 * session key into a signature. Each call builds its own state, and only the shared SecureRandom
 * is reused across calls. The results, with a cookie built from the credentials, are returned in a
 * new AuthParam.
 */
package app.auth;

import account.Credentials;

import com.xiaomi.dm.log.Logger;

import utils.StringUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.Random;
import java.util.StringJoiner;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AuthSigner {

    /**
     * Shared by all calls to fill the random part of each nonce.
     */
    public static final SecureRandom random = new SecureRandom();

    public static AuthParam buildAuthParam(String path, Credentials credentials, String data) {
        byte[] securityByte;
        AuthParam authParam = new AuthParam();
        byte[] secureNonce = new byte[12];
        random.nextBytes(secureNonce);

        // Whole minutes since the epoch; for example, 1,700,000,000 seconds becomes 28,333,333,
        // which fits in an int.
        int currentTimeMinutes = (int) (Instant.now().getEpochSecond() / 60);

        // the last four bytes of the nonce carry the current epoch minute
        ByteBuffer minuteBuffer = ByteBuffer.allocate(4);
        // putInt writes big-endian, so the copy below overwrites bytes 8 to 11, leaving 8 random
        // bytes followed by the minute.
        minuteBuffer.putInt(currentTimeMinutes);
        System.arraycopy(minuteBuffer.array(), 0, secureNonce, 8, 4);

        String encodedNonce = Base64.getEncoder().encodeToString(secureNonce);
        byte[] secretKey = Base64.getDecoder().decode(credentials.securityKey);
        byte[] decodedSecureNonce = Base64.getDecoder().decode(encodedNonce);
        // Decoding the just-encoded nonce gives back the same 12 bytes, so the buffer holds the
        // decoded security key followed by the nonce.
        ByteBuffer mergedBuffer = ByteBuffer.allocate(secretKey.length + decodedSecureNonce.length);
        mergedBuffer.put(secretKey);
        mergedBuffer.put(decodedSecureNonce);

        byte[] mergedBytes = mergedBuffer.array();

        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            // The 32-byte SHA-256 digest is used twice: as the AES key below, which makes it
            // AES-256, and Base64-encoded as the last part of the signed content.
            securityByte = sha256.digest(mergedBytes);


        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
        String secureSecurety = Base64.getEncoder().encodeToString(securityByte);


        int count = 0;
        // The 10-character rc4 string is drawn from a 62-character alphabet using
        // java.util.Random, not the shared SecureRandom.
        Random randomRc4 = new Random();

        StringBuilder builderRc4 = new StringBuilder();
        while (count < 10) {
            String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            char next = alphabet.charAt(randomRc4.nextInt(alphabet.length()));
            builderRc4.append(next);
            ++count;
        }
        String rc4 = builderRc4.toString();

        byte[] genDataArr;
        try {
            Charset utf8 = StandardCharsets.UTF_8;

            byte[] bytes = data.getBytes(utf8);
            SecretKeySpec keySpec = new SecretKeySpec(securityByte, "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed, so the provider generates one at init and getIV returns it; the
            // copy below relies on it being 12 bytes.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] iv = cipher.getIV();
            // In GCM mode doFinal appends the authentication tag, so 20 bytes of data give 36
            // bytes here, 48 with the IV, and 64 Base64 characters.
            byte[] bytesGenData = cipher.doFinal(bytes);
            // the 12-byte IV is stored in front of the cipher text
            byte[] ivAndCipherText = new byte[bytesGenData.length + 12];
            System.arraycopy(iv, 0, ivAndCipherText, 0, 12);
            System.arraycopy(bytesGenData, 0, ivAndCipherText, 12, bytesGenData.length);
            genDataArr = ivAndCipherText;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        String genData = Base64.getEncoder().encodeToString(genDataArr);

        // Signed content has the form data=<genData>&rc4_hash__=<rc4>&<session key in Base64>; the
        // data part is dropped only if genData is empty.
        String signedContent = (!StringUtils.isEmpty(genData) ? "data=" + genData + "&" : genData) + "rc4_hash__=" + rc4 + "&" + secureSecurety;

        String signatureBase = "POST&" + path + "&" + signedContent;
        Charset charset = Charset.forName("UTF-8");
        byte[] signatureBaseBytes = signatureBase == null ? null : signatureBase.getBytes(charset);

        byte[] signatureBytes;
        try {
            MessageDigest m = MessageDigest.getInstance("SHA-256");
            // The signature is the SHA-256 of the UTF-8 base string: 32 bytes, which encode to 44
            // Base64 characters.
            signatureBytes = m.digest(signatureBaseBytes);

        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
        String signature = Base64.getEncoder().encodeToString(signatureBytes);

        Logger.d("com.xiaomi.dm", "uri:" + path + ", signature:" + signature + ", genData:" + genData);
        String cUserId = credentials.encryptedUserId;
        String serviceToken = credentials.serviceToken;
        // Produces cUserId=<id>;serviceToken=<token>, joined with a bare semicolon and no space.
        StringJoiner cookieJoiner = new StringJoiner(";");
        cookieJoiner.add("cUserId=" + cUserId);
        cookieJoiner.add("serviceToken=" + serviceToken);
        String cookie = cookieJoiner.toString();
        authParam.nonce = encodedNonce;
        authParam.rc4 = rc4;
        authParam.sessionSecurityBytes = securityByte;
        authParam.cookie = cookie;
        authParam.genData = genData;
        authParam.signature = signature;
        authParam.encryptType = "ENCRYPT-AES";
        authParam.cUserId = cUserId;
        authParam.hashType = "HASH-SHA256";
        return authParam;
    }
}
