/*
 * Multiplies 128-bit values, held as two longs with index 0 the low word and index 1 the high
 * word, by a fixed key in GF(2^128) using a 256-row byte table. init must run before multiplyH so
 * the table holds the multiples of the key. getInstance instead fills the same field with a
 * single-thread executor, which submit and execute hand work to. When that field is null, submit
 * returns null and execute does nothing.
 */
package app.ble3;

import gcm.GcmMultiplier;

import java.lang.reflect.Array;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Table-driven multiplication in GF(2^128) with a precomputed 256x2 table
 * of multiples of a 128-bit key.
 *
 * The shared field also holds a single-thread executor when the instance
 * is obtained through {@link #getInstance()}.
 */
public final class GfTableCipher implements GcmMultiplier {

    public Object table;

    public static GfTableCipher instance = null;

    public GfTableCipher() {
        super();
    }

    /**
     * Synchronized so concurrent first calls create one instance; the executor has one thread, a
     * 60-second keep-alive and an unbounded queue, so tasks run one at a time in submission order.
     */
    public static synchronized GfTableCipher getInstance() {
        if (instance == null) {
            GfTableCipher local = new GfTableCipher();
            local.table = null;
            instance = local;
            local.table = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue());
        }
        return instance;
    }

    // Multiplies the 128-bit value in place by the key set through init
    @Override
    public void multiplyH(long[] m) {
        long z0, z1;

        // Starts from the multiple for byte 15, the top byte of the high word m[1].
        z0 = ((long[][])this.table)[(int)(m[1] >>> 56 & 0xFF)][0];
        z1 = ((long[][])this.table)[(int)(m[1] >>> 56 & 0xFF)][1];

        // One Horner step per remaining byte from 14 down to 0: z is multiplied by x^8, then the
        // table multiple of that byte is XORed in. Byte i is read from m[i/8] at bit offset
        // 8*(i%8), so i = 9 takes bits 8 to 15 of m[1].
        for (int i = 14; i >= 0; --i) {
            int y = (int)(m[i >>> 3] >>> ((i & 7) << 3)) & 0xFF;
            long prevZ0 = z0;
            // The byte shifted out of the high word is folded back into the low word as v ^ v<<1 ^
            // v<<2 ^ v<<7, while the low word's top byte moves into the high word.
            z0 = (z0 << 8) ^ (z1 >>> 56) ^ ((z1 >>> 56) << 1) ^ ((z1 >>> 56) << 2) ^ ((z1 >>> 56) << 7);
            z1 = (z1 << 8) | (prevZ0 >>> 56);

            z0 ^= ((long[][])this.table)[y][0];
            z1 ^= ((long[][])this.table)[y][1];
        }

        m[0] = z0;
        m[1] = z1;
    }

    // Builds the table of multiples of the given 128-bit key; skipped when the key is unchanged
    @Override
    public void init(long[] secretKey) {
        // The first call allocates 256 rows of two longs; row 0 stays zero, the product of 0 and
        // the key.
        if (this.table == null) {
            this.table = (long[][]) Array.newInstance(long.class, 256, 2);
        }
        else {
            long[] last = ((long[][])this.table)[1];
            // Row 1 holds the current key, so passing the same key again leaves the table
            // unchanged.
            if (((secretKey[0] ^ last[0]) | (secretKey[1] ^ last[1])) == 0L) return;
        }

        long[] lastEntry = ((long[][])this.table)[1];
        lastEntry[0] = secretKey[0];
        lastEntry[1] = secretKey[1];

        // Each even row is the row at half its index multiplied by x, and the next odd row adds
        // the key, so row n holds n times the key; for example row 2 = key*x, row 3 = key*x ^ key,
        // row 4 = row 2 * x.
        int i = 2;
        while (i < 256) {
            long[] first = ((long[][])this.table)[i >> 1];
            long[] second = ((long[][])this.table)[i];

            // Shifts the value left by one bit across both words; a bit leaving the high word is
            // reduced into the low word with the constant 135.
            second[0] = (first[0] << 1) ^ (135L & (first[1] >> 63));
            second[1] = (first[0] >>> 63) | (first[1] << 1);

            ((long[][])this.table)[i + 1][0] = ((long[][])this.table)[1][0] ^ second[0];
            ((long[][])this.table)[i + 1][1] = ((long[][])this.table)[1][1] ^ second[1];

            i += 2;
        }
    }

    public Future submit(Callable callable) {
        ExecutorService executor = (ThreadPoolExecutor) this.table;
        if (executor == null) {
            return null;
        }
        return executor.submit(callable);
    }

    public void execute(Runnable runnable) {
        if (this.table != null) {
            ((ThreadPoolExecutor)this.table).execute(runnable);
        }
    }
}
