package kotlinx.coroutines;

/**
 * Dispatcher that the Bonjour session scopes run on: the shared I/O pool.
 */
public final class q0_2 {
    public static final CoroutineDispatcher b = Dispatchers.getIO();
}
