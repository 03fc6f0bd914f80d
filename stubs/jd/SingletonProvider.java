package jd;

/**
 * Stand-in for the UI library's shared-instance provider (the maker's UI library, not served).
 * Holds one instance made from an argument (see app.datetime.ResourcesWrapper): get(arg) builds it
 * with create(arg) the first time and afterwards hands the kept instance arg again through update.
 */
public abstract class SingletonProvider {
    public Object instance;

    public abstract Object create(Object arg);

    public void update(Object instance, Object arg) {
    }

    public final synchronized Object get(Object arg) {
        if (instance == null) {
            instance = create(arg);
        } else {
            update(instance, arg);
        }
        return instance;
    }
}
