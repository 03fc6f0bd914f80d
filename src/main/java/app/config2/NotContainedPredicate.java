/*
 * Keeps app ids missing from the captured list. RemoveAppConfigTask uses it to find previous ids
 * absent after a reload.
 */
package app.config2;

import java.util.ArrayList;
import java.util.function.Predicate;

public final class NotContainedPredicate implements Predicate {
    public final ArrayList ids;

    public NotContainedPredicate(ArrayList ids) {
        this.ids = ids;
    }

    @Override
    public final boolean test(Object appId) {
        // Elements must be Integers, and contains compares with equals, so value matters, not
        // identity.
        return !ids.contains((Integer) appId);
    }
}
