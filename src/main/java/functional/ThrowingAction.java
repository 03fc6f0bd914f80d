package functional;

/**
 * An action that may throw (rx.functions.RxActions.EmptyAction is the one kind; nothing runs it).
 */
public interface ThrowingAction {
}
