package kotlinx.coroutines;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Closing a Bonjour session scope cancels its job and every coroutine it started.
 */
public final class g0_2 {
    public static void a(CoroutineScope scope) {
        CoroutineScopeKt.cancel(scope, null);
    }

    /**
     * The first line of a (sysfs) file, or null when it cannot be read.
     */
    public static String d(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }
}
