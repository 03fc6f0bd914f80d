/*
 * Callable that only throws IllegalStateException; DeviceIdFuture gets its value elsewhere.
 */
package account;

import java.util.concurrent.Callable;

public final class FailingCallable implements Callable<String> {

    @Override
    public final String call() throws Exception {
        throw new IllegalStateException("Should never be called");
    }
}
