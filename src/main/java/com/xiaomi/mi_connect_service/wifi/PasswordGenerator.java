/*
 * Builds 16-character random strings over the 62 ASCII digits and letters with one shared
 * SecureRandom. generatePassword draws every character uniformly, while generateMixedId puts a
 * digit, an upper-case and a lower-case letter in the first three places.
 */
package com.xiaomi.mi_connect_service.wifi;

import java.security.SecureRandom;
import java.util.Arrays;

public final class PasswordGenerator {
    public static final char[] CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
    public static final SecureRandom RANDOM = new SecureRandom();

    static {
        Math.abs(RANDOM.nextLong());
        Math.abs(RANDOM.nextLong());
        // The literal is already in ASCII order, so sorting keeps it. generateMixedId relies on
        // digits at 0-9, upper-case at 10-35 and lower-case at 36-61.
        Arrays.sort(CHARS);
    }

    public static String generatePassword() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 16; i > 0; i--) {
            SecureRandom secureRandom = RANDOM;
            char[] alphabet = CHARS;
            stringBuilder.append(alphabet[secureRandom.nextInt(alphabet.length)]);
        }
        return stringBuilder.toString();
    }

    // One digit, one upper-case and one lower-case letter, then 13 random characters
    public static String generateMixedId() {
        StringBuilder stringBuilder = new StringBuilder();
        SecureRandom secureRandom = RANDOM;
        int nextInt = secureRandom.nextInt(10);
        char[] alphabet = CHARS;
        stringBuilder.append(alphabet[nextInt]);
        stringBuilder.append(alphabet[secureRandom.nextInt(26) + 10]);
        stringBuilder.append(alphabet[secureRandom.nextInt(26) + 36]);
        for (int i = 16; i > 3; i--) {
            stringBuilder.append(alphabet[secureRandom.nextInt(alphabet.length)]);
        }
        return stringBuilder.toString();
    }
}
