package jd;

/**
 * Stand-in for the UI library's shared-instance provider (the maker's UI library, not served).
 * Holds one instance made from an argument (see app.datetime.ResourcesWrapper): b(arg) builds it
 * with a(arg) the first time and afterwards hands the kept instance arg again through c.
 */
public abstract class f_2 {
    public Object instance;

    public abstract Object a(Object arg);

    public void c(Object instance, Object arg) {
    }

    public final synchronized Object b(Object arg) {
        if (instance == null) {
            instance = a(arg);
        } else {
            c(instance, arg);
        }
        return instance;
    }
}
