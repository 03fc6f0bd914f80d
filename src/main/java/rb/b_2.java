package rb;

/**
 * Conditional subscriber (parent of app.reactive.FusedConditionalSubscriber).
 */
public interface b_2 {
}
