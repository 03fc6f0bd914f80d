package common;

/**
 * The result a ResultCallback2 hands to its listener; the callers read no member of it.
 */
public final class ResultPayload {
}
