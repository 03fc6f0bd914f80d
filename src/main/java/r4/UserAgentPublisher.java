package r4;

/** Publishes the user agent string of the app. */
public interface UserAgentPublisher {
}
