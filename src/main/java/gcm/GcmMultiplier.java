package gcm;

/**
 * Multiplication by the hash key H in GF(2^128), for GCM.
 */
public interface GcmMultiplier {

    void init(long[] secretKey);

    void multiplyH(long[] m);
}
