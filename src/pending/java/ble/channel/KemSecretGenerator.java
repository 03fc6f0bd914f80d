/*
 * Serves three separate roles through one untyped state field, so it must be built with the object
 * its role needs: a CapabilityMask for onStatus, a long[][] table or nothing for init and
 * multiply, and a SecureRandom for generateEncapsulated. Any other object makes the casts throw
 * ClassCastException. init and multiply form a table-driven multiplier on 512-bit values held as
 * eight longs, and init must run before multiply. generateEncapsulated draws a random seed and
 * samples two polynomials from it. It then hashes bytes produced from them into the shared secret
 * and builds the encapsulation from the public key.
 */
package ble.channel;

import java.security.SecureRandom;

import crypto.EmptyDecryptor;
import crypto.FieldMultiplier;
import crypto.PolynomialSampler;
import keys.KemPublicKey;
import miuix.responsive.page.manager.b_2;
import params.FixedWeightParams;
import params.ParameterSet;
import params.VariableWeightParams;
import poly.FixedWeightPolynomial;
import poly.VariableWeightPolynomial;
import tuple.Pair;

import org.bouncycastle.crypto.EncapsulatedSecretGenerator;
import org.bouncycastle.crypto.SecretWithEncapsulation;
import org.bouncycastle.crypto.digests.s_2;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.pqc.crypto.util.SecretWithEncapsulationImpl;
import org.bouncycastle.util.Arrays;

public final class KemSecretGenerator implements StatusListener, FieldMultiplier, EncapsulatedSecretGenerator {

    public Object state;

    public KemSecretGenerator(Object state) {
        this.state = state;
    }

    public KemSecretGenerator() {
    }

    /**
     * Status 0 continues sending on the channel; any other value resets it. Both paths run after
     * the thread check.
     */
    @Override
    public void onStatus(int status) {
        CapabilityMask channel = (CapabilityMask) state;
        channel.checkThread();
        if (status == 0) {
            CapabilityMask.continueSending(channel);
        } else {
            channel.reset();
        }
    }

    /**
     * Multiplies X in place by the value given to init, one byte at a time from the most
     * significant. T starts as the table entry for the top byte of X[7]. For each byte index from
     * 62 down to 0, T is shifted left 8 bits and that byte's entry is XORed in. Byte i comes from
     * word i/8 at bit offset 8*(i%8), so i = 62 is bits 48 to 55 of X[7].
     */
    @Override
    public void multiply(long[] X) {
        int i;
        long[] T = new long[8];
        EmptyDecryptor.copy(((long[][]) state)[(int) (X[7] >>> 56) & 0xff], T);
        for (i = 62; i >= 0; --i) {
            long t0 = T[0];
            long t1 = T[1];
            long t2 = T[2];
            long t3 = T[3];
            long t4 = T[4];
            long t5 = T[5];
            long t6 = T[6];
            long t7 = T[7];
            final long carry = t7 >>> 56;
            // The byte shifted out of T[7] is folded back into T[0] with shifts of 0, 2, 5 and 8
            // bits, the same bit pattern as the 0x125 used in init.
            T[0] = (t0 << 8 ^ carry ^ carry << 2 ^ carry << 5 ^ carry << 8);
            T[1] = (t1 << 8 | t0 >>> 56);
            T[2] = (t2 << 8 | t1 >>> 56);
            T[3] = (t3 << 8 | t2 >>> 56);
            T[4] = (t4 << 8 | t3 >>> 56);
            T[5] = (t5 << 8 | t4 >>> 56);
            T[6] = (t6 << 8 | t5 >>> 56);
            T[7] = (t7 << 8 | t6 >>> 56);
            EmptyDecryptor.xor(((long[][]) state)[(int) (X[i >>> 3] >>> ((i & 0x7) << 3)) & 0xff], T, T);
        }
        EmptyDecryptor.copy(T, X);
    }

    /**
     * Builds table[k] as q multiplied by each byte value k. Entry 1 is q, each even entry is its
     * half shifted left one bit, and each odd entry is the entry before it XOR q, so entry 6 is
     * entry 3 doubled and entry 7 is entry 6 XOR q. When a top bit shifts out, 0x125 is XORed into
     * the low word. If entry 1 already equals q, the table is kept. Entry 0 is never written and
     * stays zero from allocation.
     */
    @Override
    public void init(long[] q) {
        final long[][] current = (long[][]) state;
        if (current == null) {
            state = new long[256][8];
        } else {
            final long[] first = current[1];
            if ((q[0] ^ first[0] | (q[1] ^ first[1]) | (q[2] ^ first[2]) | (q[3] ^ first[3]) | (q[4] ^ first[4]) | (q[5] ^ first[5]) | (q[6] ^ first[6]) | (q[7] ^ first[7])) == 0x0L) {
                return;
            }
        }
        EmptyDecryptor.copy(q, ((long[][]) state)[1]);
        for (int i = 2; i < 256; i += 2) {
            final long[][] table = (long[][]) state;
            final long[] src = table[i >> 1];
            final long[] dst = table[i];
            final long x0 = src[0];
            final long x1 = src[1];
            final long x2 = src[2];
            final long x3 = src[3];
            final long x4 = src[4];
            final long x5 = src[5];
            final long x6 = src[6];
            final long x7 = src[7];
            dst[0] = (x0 << 1 ^ x7 >> 63 & 0x125L);
            dst[1] = (x1 << 1 | x0 >>> 63);
            dst[2] = (x2 << 1 | x1 >>> 63);
            dst[3] = (x3 << 1 | x2 >>> 63);
            dst[4] = (x4 << 1 | x3 >>> 63);
            dst[5] = (x5 << 1 | x4 >>> 63);
            dst[6] = (x6 << 1 | x5 >>> 63);
            dst[7] = (x7 << 1 | x6 >>> 63);
            EmptyDecryptor.xor(dst, table[1], table[i + 1]);
        }
    }

    @Override
    public SecretWithEncapsulation generateEncapsulated(AsymmetricKeyParameter parameter) {
        KemPublicKey publicKey = (KemPublicKey) parameter;
        ParameterSet parameterSet = publicKey.params.parameterSet;
        PolynomialSampler sampler = new PolynomialSampler(parameterSet);
        int rmLength = parameterSet.packedLength() * 2;
        byte[] rm = new byte[rmLength];
        int seedLength = parameterSet.seedLength();
        byte[] seed = new byte[seedLength];
        ((SecureRandom) this.state).nextBytes(seed);
        int n = parameterSet.n;
        Pair pair;
        if (parameterSet instanceof FixedWeightParams) {
            // The seed is split at n - 1: bytes 0 to n-2 feed the first sample and the rest feed
            // the second. A seedLength below n - 1 makes the second range invalid.
            FixedWeightPolynomial first = (FixedWeightPolynomial) sampler.sampleTrinary(Arrays.copyOfRange(seed, 0, n - 1));
            FixedWeightPolynomial second = (FixedWeightPolynomial) sampler.sampleTrinary(Arrays.copyOfRange(seed, n - 1, seedLength));
            pair = new Pair(first, second);
        } else {
            // Only the two known parameter families are accepted. Fixed-weight sets use
            // sampleTrinary for both halves; variable-weight sets use sampleLifted for the second.
            if (!(parameterSet instanceof VariableWeightParams)) {
                throw new IllegalArgumentException("Invalid polynomial type");
            }
            VariableWeightPolynomial first = (VariableWeightPolynomial) sampler.sampleTrinary(Arrays.copyOfRange(seed, 0, n - 1));
            VariableWeightPolynomial second = sampler.sampleLifted(Arrays.copyOfRange(seed, n - 1, seedLength));
            pair = new Pair(first, second);
        }

        int firstLength = parameterSet.packedLength() * 2;
        b_2 r = (b_2) pair.first;
        byte[] packedR = r.f(firstLength);
        System.arraycopy(packedR, 0, rm, 0, packedR.length);
        int secondLength = rmLength - parameterSet.packedLength();
        b_2 m = (b_2) pair.second;
        byte[] packedM = m.f(secondLength);
        System.arraycopy(packedM, 0, rm, parameterSet.packedLength(), packedM.length);
        // rm holds the bytes from both samples, at offsets 0 and packedLength, and is digested as
        // a whole.
        s_2 digest = new s_2(256);
        digest.update(rm, 0, rmLength);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        r.j();
        b_2 h = parameterSet.newPolynomial();
        b_2 ciphertext = parameterSet.newPolynomial();
        h.d(publicKey.key);
        ciphertext.c(r, h);
        h.a(m);

        // Coefficient-wise addition over the first n entries. The short compound assignment wraps
        // silently on overflow.
        for (int i = 0; i < n; ++i) {
            ((short[]) ciphertext.a)[i] += ((short[]) h.a)[i];
        }

        byte[] encapsulation = ciphertext.i(parameterSet.ciphertextLength());
        // The secret is the first sharedKeyLength bytes of the hash, copied out before the hash is
        // cleared.
        byte[] secret = Arrays.copyOfRange(hash, 0, parameterSet.sharedKeyLength);
        Arrays.clear(hash);
        return new SecretWithEncapsulationImpl(secret, encapsulation);
    }
}
