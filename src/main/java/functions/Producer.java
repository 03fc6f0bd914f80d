package functions;

/** Makes a new object on every invoke(). */
public interface Producer {
    Object invoke();
}
