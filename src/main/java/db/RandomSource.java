package db;

import java.security.SecureRandom;

/** The shared secure random source. */
public final class RandomSource {
    public static final SecureRandom secureRandom = new SecureRandom();
}
