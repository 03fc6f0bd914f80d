package z3;

import java.util.Set;
import java.util.function.Supplier;

/** The dependencies a component factory may ask for: one instance, all instances, or a deferred one. */
public interface r_2 {
    <T> T a(Class<T> cls);

    <T> Supplier<T> b(Class<T> cls);

    <T> Set<T> d(Class<T> cls);
}
