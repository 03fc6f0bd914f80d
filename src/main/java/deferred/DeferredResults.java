package deferred;

import java.util.ArrayList;
import java.util.List;

import provider.DeferredValue;

/**
 * Values gathered before and after their results are wanted: while results is null, values wait
 * unevaluated in pending; once results is set, values are evaluated as they come. Guarded by the
 * instance's own lock.
 */
public final class DeferredResults {
    public List<Object> results;
    public final List<DeferredValue> pending = new ArrayList<>();
}
