package j1;

/** Waits for a deferred provider; dropped by the holder once the provider is set. */
public interface DeferredHandler {
}
