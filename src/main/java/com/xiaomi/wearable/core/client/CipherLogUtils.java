/*
 * Helpers that build log text: one appends a cipher parameter's runtime class name to a prefix,
 * the other logs prefix plus index at info level.
 */
package com.xiaomi.wearable.core.client;

import org.bouncycastle.crypto.CipherParameters;

public final class CipherLogUtils {
    public static String concatClassName(String prefix, CipherParameters cipherParameters) {
        return prefix.concat(cipherParameters.getClass().getName());
    }

    public static void logWithIndex(String prefix, int index, Logger logger, String tag) {
        logger.i(tag, new StringBuilder(prefix).append(index).toString());
    }
}
