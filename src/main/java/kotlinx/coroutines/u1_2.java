package kotlinx.coroutines;

/**
 * Job of a Bonjour session scope: a failed child does not cancel the others.
 */
public final class u1_2 {
    public static CompletableJob a() {
        return SupervisorKt.SupervisorJob(null);
    }
}
