package z3;

/** Builds a component from the dependencies its container holds. */
public interface e_2 {
    Object a(r_2 container);
}
