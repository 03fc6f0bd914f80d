/*
 * Specializes DerivedFuture for byte-array results.
 */
package app.future;

import java.util.concurrent.atomic.AtomicInteger;

public final class ByteArrayFuture extends DerivedFuture<byte[]> {
    static {
        new AtomicInteger(1000);
    }
}
