package retry;

/**
 * Stand-in for the messaging library's continuation after the 402 fallback (firebase-messaging is
 * not served here): its result is code 403, the intent handed on by the fallback.
 */
public final class Concat {
    public Integer get() {
        return 403;
    }
}
