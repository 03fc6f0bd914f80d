package miuix.appcompat.app.floatingactivity;

/** Stand-in for miuix's floating window delegate contract (the maker's UI library, not served): the calls overridden. */
public interface d_2 {
    void f();

    void w();

    void y();
}
