package zi;

/**
 * Subscription (parent of app.reactive.FusedSubscription).
 */
public interface c_2 {
}
