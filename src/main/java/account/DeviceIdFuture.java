/*
 * FutureTask whose value is set from outside: setResult and setError expose the protected set and
 * setException, and get blocks until one of them runs.
 */
package account;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public final class DeviceIdFuture extends FutureTask<String> {
    public DeviceIdFuture(Callable<String> callable) {
        super(callable);
    }

    public final void setResult(String v) {
        set(v);
    }

    public final void setError(Exception e) {
        setException(e);
    }
}
