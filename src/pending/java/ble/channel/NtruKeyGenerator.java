/*
 * Serves two roles through the same two Object fields. As a key pair generator it builds an NTRU
 * key pair (HRSS or HPS): init must run first, then generateKeyPair samples f and g from a seed,
 * inverts f mod 3, inverts G·f mod q by a mod-2 inverse plus Newton lifting, and packs the public
 * key h and a private key of f, f^-1 mod 3, h^-1 and a random PRF key. As a StatusListener, params
 * must hold a byte array and random a CapabilityMask, or the casts fail.
 */
package ble.channel;

import java.security.SecureRandom;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.AsymmetricCipherKeyPairGenerator;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.util.Arrays;

import miuix.responsive.page.manager.NtruPoly;
import ntru.NtruKeyGenParams;
import ntru.NtruPrivateKey;
import ntru.NtruPublicKey;
import pairs.PolyPair;
import paramset.HpsParamSet;
import paramset.HrssParamSet;
import paramset.NtruParamSet;
import polys.HpsPoly;
import polys.HrssPoly;
import sampling.NtruSampler;

public final class NtruKeyGenerator implements StatusListener, AsymmetricCipherKeyPairGenerator {
    /**
     * NtruKeyGenParams after init, or the byte array onStatus hands on.
     */
    public Object params;
    /**
     * The SecureRandom from init, or the CapabilityMask onStatus acts on.
     */
    public Object random;

    @Override
    public final void onStatus(int status) {
        // Any status stops the timeout and resets state first; only status 0 then posts a
        // DeliverTask with the params bytes, so other values drop them.
        CapabilityMask cm = (CapabilityMask) random;
        cm.stopTimeout();
        cm.resetState();

        if (status == 0) {
            cm.handler.post(cm.new DeliverTask(cm.listener, (byte[]) params));
        }
    }

    @Override
    public final AsymmetricCipherKeyPair generateKeyPair() {
        NtruParamSet params = ((NtruKeyGenParams) this.params).parameters.parameterSet;
        int seedLength = params.seedBytes();
        byte[] seed = new byte[seedLength];
        ((SecureRandom) this.random).nextBytes(seed);
        NtruSampler codec = new NtruSampler(params);
        int tritBytes = params.packedTritBytes() * 2;
        int N = params.n;
        int coeffBits = params.coeffBits;
        // Packed mod-q polynomial over N - 1 coefficients plus two packed trit polynomials; e.g. N
        // = 509, coeffBits = 11 gives (508·11 + 7) / 8 = 699 bytes for the first part.
        int keyLength = ((N - 1) * coeffBits + 7) / 8 + tritBytes;
        byte[] privateKey = new byte[keyLength];
        NtruPoly acc = params.newPoly();
        NtruPoly invGf = params.newPoly();
        NtruPoly tmp = params.newPoly();
        PolyPair keys;

        if (params instanceof HrssParamSet) {
            // f takes seed bytes [0, N - 1) and g the rest.
            HrssPoly f_2 = codec.sampleIidPlus(Arrays.copyOfRange(seed, 0, N - 1));
            HrssPoly g_2 = codec.sampleIidPlus(Arrays.copyOfRange(seed, N - 1, seedLength));
            keys = new PolyPair(f_2, g_2);
        } else {
            if (!(params instanceof HpsParamSet)) {
                throw new IllegalArgumentException("Invalid polynomial type");
            }
            HpsPoly f_2 = (HpsPoly) codec.sampleIid(Arrays.copyOfRange(seed, 0, N - 1));
            HpsPoly g_2 = codec.sampleFixedType(Arrays.copyOfRange(seed, N - 1, seedLength));
            keys = new PolyPair(f_2, g_2);
        }

        // f^-1 mod 3, written into acc
        NtruParamSet invParams = (NtruParamSet) acc.paramSet;
        NtruPoly polyF = invParams.newPoly();
        NtruPoly polyG = invParams.newPoly();
        NtruPoly polyV = invParams.newPoly();
        NtruPoly polyW = invParams.newPoly();
        // result aliases acc's coefficients. The loop below is a branch-free extended gcd: F
        // starts as 1 + x + ... + x^(n-1), G as f reduced by it and reversed, W as 1 and V as 0.
        short[] result = (short[]) acc.coeffs;
        int length = result.length;
        ((short[]) polyW.coeffs)[0] = 1;
        for (int m = 0; m < length; m++) {
            ((short[]) polyF.coeffs)[m] = 1;
        }
        int last = length - 1;
        NtruPoly fPoly = (NtruPoly) keys.f;
        for (int m = 0; m < last; m++) {
            short[] gCoeffs = (short[]) polyG.coeffs;
            short[] fCoeffs = (short[]) fPoly.coeffs;
            int low = fCoeffs[m] & 3;
            // 2·f[last] + f[m] ≡ f[m] - f[last] (mod 3), removing the top coefficient; e.g. f[m] =
            // 1, f[last] = 2 gives 5 % 3 = 2, i.e. -1.
            gCoeffs[length - 2 - m] = (short) (((short) ((fCoeffs[last] & 3) * 2 + low) & 0xffff) % 3);
        }
        ((short[]) polyG.coeffs)[last] = 0;
        short delta = 1;
        // Fixed count of 2·(n - 1) - 1 rounds, independent of f; each round multiplies V by x.
        for (int step = 0; step < last * 2 - 1; step++) {
            short[] v = (short[]) polyV.coeffs;
            for (int k = last; k > 0; k--) {
                v[k] = v[k - 1];
            }
            v[0] = 0;
            short[] g = (short[]) polyG.coeffs;
            short g0 = g[0];
            // With f0 nonzero, 2·g0·f0 ≡ -g0/f0 (mod 3), since f0 is its own inverse; adding
            // sign·F cancels G's constant term.
            short sign = (short) (byte) (((byte) (g0 * 2 * ((short[]) polyF.coeffs)[0]) & 0xff) % 3);
            int negDelta = -delta;
            // The sign-extended AND is negative only when delta > 0 and g0 != 0; >>> 15 then
            // leaves the low 16 bits set, making swap -1, otherwise 0.
            short swap = (short) (((short) negDelta & (short) -g0) >>> 15);
            // Gives 1 - delta when swapping and delta + 1 otherwise, picked by mask instead of a
            // branch.
            delta = (short) ((short) ((negDelta ^ delta) & swap ^ delta) + 1);
            short[] w = (short[]) polyW.coeffs;
            short[] f = (short[]) polyF.coeffs;
            for (int k = 0; k < length; k++) {
                short fk = f[k];
                short t = (short) (swap & (fk ^ g[k]));
                f[k] = (short) (fk ^ t);
                g[k] = (short) (t ^ g[k]);
                short vk = v[k];
                short u = (short) ((w[k] ^ vk) & swap);
                v[k] = (short) (vk ^ u);
                w[k] ^= u;
            }
            for (int k = 0; k < length; k++) {
                short gk = g[k];
                g[k] = (short) (byte) (((byte) (f[k] * sign + gk) & 0xff) % 3);
            }
            for (int k = 0; k < length; k++) {
                short wk = w[k];
                w[k] = (short) (byte) (((byte) (v[k] * sign + wk) & 0xff) % 3);
            }
            // G's constant term is now zero, so shifting down divides it by x.
            for (int k = 0; k < last; k++) {
                g[k] = g[k + 1];
            }
            g[last] = 0;
        }
        // F ends as a unit ±1; scaling un-reversed V by f0 gives f^-1 mod 3, top coefficient
        // forced to 0.
        short f0 = ((short[]) polyF.coeffs)[0];
        for (int k = 0; k < last; k++) {
            result[k] = (short) (byte) (((byte) (((short[]) polyV.coeffs)[length - 2 - k] * f0) & 0xff) % 3);
        }
        result[last] = 0;

        // Layout: f at 0, f^-1 mod 3 at packedTritBytes, h^-1 at 2·packedTritBytes, PRF key at
        // keyLength.
        byte[] fBytes = fPoly.s3ToBytes(params.packedTritBytes() * 2);
        System.arraycopy(fBytes, 0, privateKey, 0, fBytes.length);
        byte[] fInvBytes = acc.s3ToBytes(keyLength - params.packedTritBytes());
        System.arraycopy(fInvBytes, 0, privateKey, params.packedTritBytes(), fInvBytes.length);

        fPoly.z3ToZq();
        NtruPoly gPoly = (NtruPoly) keys.g;
        gPoly.z3ToZq();
        boolean hrss = params instanceof HrssParamSet;
        short[] gCoeffs = (short[]) gPoly.coeffs;
        if (hrss) {
            // Multiplies g by 3·(x - 1); going downward reads g[k-1] before it is overwritten.
            // E.g. g = 1 + 2x becomes -3 - 3x + 6x^2.
            for (int k = N - 1; k > 0; k--) {
                gCoeffs[k] = (short) ((gCoeffs[k - 1] - gCoeffs[k]) * 3);
            }
            gCoeffs[0] = (short) -(gCoeffs[0] * 3);
        } else {
            for (int k = 0; k < N; k++) {
                gCoeffs[k] *= 3;
            }
        }
        // acc, and so result, now holds G·f.
        acc.rqMul(gPoly, fPoly);

        // (g*f)^-1 mod 2, lifted to mod q, written into invGf
        NtruParamSet invGfParams = (NtruParamSet) invGf.paramSet;
        // Same gcd over mod 2: sign is f0 & g0 and addition is XOR.
        NtruPoly inv2 = invGfParams.newPoly();
        NtruPoly negA = invGfParams.newPoly();
        NtruPoly prodC = invGfParams.newPoly();
        NtruPoly prodS = invGfParams.newPoly();
        NtruParamSet inv2Params = (NtruParamSet) inv2.paramSet;
        NtruPoly binF = inv2Params.newPoly();
        NtruPoly binG = inv2Params.newPoly();
        NtruPoly binV = inv2Params.newPoly();
        NtruPoly binW = inv2Params.newPoly();
        short[] inv2Coeffs = (short[]) inv2.coeffs;
        int length1 = inv2Coeffs.length;
        ((short[]) binW.coeffs)[0] = 1;
        for (int k = 0; k < length1; k++) {
            ((short[]) binF.coeffs)[k] = 1;
        }
        int last1 = length1 - 1;
        short[] binGCoeffs = (short[]) binG.coeffs;
        for (int k = 0; k < last1; k++) {
            // a[k] XOR a[last] reduces G·f by its top coefficient mod 2, stored reversed.
            binGCoeffs[length1 - 2 - k] = (short) ((result[k] ^ result[last1]) & 1);
        }
        binGCoeffs[last1] = 0;
        short delta2 = 1;
        for (int step = 0; step < last1 * 2 - 1; step++) {
            for (int k = last1; k > 0; k--) {
                short[] bv = (short[]) binV.coeffs;
                bv[k] = bv[k - 1];
            }
            ((short[]) binV.coeffs)[0] = 0;
            short[] bg = (short[]) binG.coeffs;
            short g0 = bg[0];
            short sign = (short) (((short[]) binF.coeffs)[0] & g0);
            int negDelta = -delta2;
            short swap = (short) (((short) negDelta & (short) -g0) >>> 15);
            delta2 = (short) ((short) (delta2 ^ (negDelta ^ delta2) & swap) + 1);
            short[] bw = (short[]) binW.coeffs;
            short[] bv = (short[]) binV.coeffs;
            short[] bf = (short[]) binF.coeffs;
            for (int k = 0; k < length1; k++) {
                short fk = bf[k];
                short t = (short) (swap & (fk ^ bg[k]));
                bf[k] = (short) (fk ^ t);
                bg[k] ^= t;
                short vk = bv[k];
                short u = (short) ((bw[k] ^ vk) & swap);
                bv[k] = (short) (vk ^ u);
                bw[k] ^= u;
            }
            for (int k = 0; k < length1; k++) {
                bg[k] ^= bf[k] & sign;
            }
            for (int k = 0; k < length1; k++) {
                bw[k] ^= bv[k] & sign;
            }
            for (int k = 0; k < last1; k++) {
                bg[k] = bg[k + 1];
            }
            bg[last1] = 0;
        }
        for (int k = 0; k < last1; k++) {
            inv2Coeffs[k] = ((short[]) binV.coeffs)[length1 - 2 - k];
        }
        inv2Coeffs[last1] = 0;

        short[] invGfCoeffs = (short[]) invGf.coeffs;
        int length2 = invGfCoeffs.length;
        // Reads G·f from result before acc is overwritten below.
        for (int k = 0; k < length2; k++) {
            ((short[]) negA.coeffs)[k] = (short) -result[k];
        }
        for (int k = 0; k < length2; k++) {
            invGfCoeffs[k] = inv2Coeffs[k];
        }
        // Each pair of products is one Newton step b = b·(2 - a·b): prodC gets -a·b, cCoeffs
        // (still prodC's array) gets +2, times b is the new inverse. Four steps lift precision
        // from 2 to 2^2, 2^4, 2^8, 2^16.
        prodC.rqMul(invGf, negA);
        short[] cCoeffs = (short[]) prodC.coeffs;
        cCoeffs[0] += 2;
        prodS.rqMul(prodC, invGf);
        prodC.rqMul(prodS, negA);
        cCoeffs[0] += 2;
        invGf.rqMul(prodC, prodS);
        prodC.rqMul(invGf, negA);
        cCoeffs[0] += 2;
        prodS.rqMul(prodC, invGf);
        prodC.rqMul(prodS, negA);
        cCoeffs[0] += 2;
        invGf.rqMul(prodC, prodS);

        // h^-1 = invGf·f·f = f/G, stored after both trit fields.
        tmp.rqMul(invGf, fPoly);
        acc.sqMul(tmp, fPoly);
        byte[] invHBytes = acc.sqToBytes(keyLength - params.packedTritBytes() * 2);
        System.arraycopy(invHBytes, 0, privateKey, params.packedTritBytes() * 2, invHBytes.length);

        // h = invGf·G·G = G/f.
        tmp.rqMul(invGf, gPoly);
        acc.rqMul(tmp, gPoly);
        byte[] publicKey = acc.sqToBytes(((N - 1) * coeffBits + 7) / 8);

        int packedBytes = params.packedTritBytes() * 2;
        // prefixLength equals keyLength, so the PRF bytes land right after the private-key fields.
        int prefixLength = ((N - 1) * coeffBits + 7) / 8 + packedBytes;
        int prfLength = params.prfKeyBytes;
        byte[] se = new byte[prefixLength + prfLength];
        System.arraycopy(privateKey, 0, se, 0, keyLength);

        byte[] buf = new byte[prfLength];
        ((SecureRandom) this.random).nextBytes(buf);
        int offset = params.packedTritBytes() * 2;
        System.arraycopy(buf, 0, se, ((N - 1) * coeffBits + 7) / 8 + offset, prfLength);
        return new AsymmetricCipherKeyPair(new NtruPublicKey(((NtruKeyGenParams) this.params).parameters, publicKey), new NtruPrivateKey(((NtruKeyGenParams) this.params).parameters, se));
    }

    @Override
    public final void init(KeyGenerationParameters params) {
        // Other KeyGenerationParameters subtypes fail the cast.
        this.params = (NtruKeyGenParams) params;
        this.random = params.getRandom();
    }
}
