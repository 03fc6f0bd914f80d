package miuix.appcompat.app.floatingactivity;

/** Stand-in for miuix's floating window delegate contract (the maker's UI library, not served): the calls overridden. */
public interface FloatingAnimations {
    void slideInFromLeft();

    void slideOutToLeft();

    void y();
}
