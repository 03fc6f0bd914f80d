package reactive;

/**
 * Something that holds a resource until disposed (kept by disposable.CompositeDisposable).
 */
public interface Disposable {
    void dispose();
}
