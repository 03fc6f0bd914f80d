package com.xiaomi.continuity.jni;

import java.io.IOException;

/** The native side's reader behind an NInputStream. */
public interface NInputReader {
    int read() throws IOException;

    int read(byte[] data, int off, int len) throws IOException;

    long skip(long n) throws IOException;
}
