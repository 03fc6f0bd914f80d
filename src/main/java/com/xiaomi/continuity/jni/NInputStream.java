/*
 * Adapts an NInputReader to java.io.InputStream: single-byte reads, bulk reads and skips go
 * straight to the reader, and bulk reads first have their buffer arguments checked.
 */
package com.xiaomi.continuity.jni;

import java.io.IOException;
import java.io.InputStream;

public class NInputStream extends InputStream {
    private final NInputReader mNReader;

    public NInputStream(NInputReader reader) {
        mNReader = reader;
    }

    @Override
    public int read() throws IOException {
        return mNReader.read();
    }

    @Override
    public int read(byte[] data, int off, int len) throws IOException {
        // A null buffer, a negative offset or length, or a range past the buffer end (length 8,
        // off 4, len 5) fails here with an IOException that names the values.
        if ((data == null || data.length < off + len) || off < 0 || len < 0) {
            String errorInfo = "NInputStream read invalid data. byte:"
                + (data == null ? "null" : String.valueOf(data.length))
                + " offset:" + off + " len:" + len;
            throw new IOException(errorInfo);
        }
        return mNReader.read(data, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        return mNReader.skip(n);
    }
}
