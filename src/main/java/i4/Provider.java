package i4;

/** A provider handed to a deferred holder once it becomes available. */
public interface Provider {
}
