package retry;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Executor;

/**
 * Stand-in for the messaging library's fallback after starting its service failed with code 402
 * (firebase-messaging is not served here): hands the intent to the service once more; then() runs
 * the continuation on the executor and returns its result.
 */
public final class RetryHelper {
    private RetryHelper() {
    }

    public static RetryHelper retry(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            // The continuation still reports the fallback code.
        }
        return new RetryHelper();
    }

    public Object then(Executor executor, Concat concat) {
        Object[] result = new Object[1];
        executor.execute(() -> result[0] = concat.get());
        return result[0];
    }
}
