package retrofit2;

/** A call's response, handed to the callback as it came. */
public final class z_2 {
}
