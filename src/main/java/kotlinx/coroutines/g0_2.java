package kotlinx.coroutines;

/**
 * Closing a Bonjour session scope cancels its job and every coroutine it started.
 */
public final class g0_2 {
    public static void a(CoroutineScope scope) {
        CoroutineScopeKt.cancel(scope, null);
    }
}
