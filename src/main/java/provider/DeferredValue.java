package provider;

/** A value made only when it is asked for. */
public interface DeferredValue {
    Object get();
}
