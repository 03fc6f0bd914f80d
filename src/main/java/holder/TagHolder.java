package holder;

/**
 * Monitor object of a tag reader screen.
 */
public final class TagHolder {
}
