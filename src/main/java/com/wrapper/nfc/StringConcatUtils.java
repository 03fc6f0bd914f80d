/*
 * Chains five strings into one StringBuilder, used to build a log message in startWaitTransmit.
 */
package com.wrapper.nfc;

public final class StringConcatUtils {

    public static StringBuilder concat(String part1, String part2, String part3, String part4, String part5) {
        return new StringBuilder(part1).append(part2).append(part3).append(part4).append(part5);
    }
}
