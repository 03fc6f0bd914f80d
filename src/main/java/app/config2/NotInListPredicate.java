/*
 * Keeps app ids not in the captured list. RemoveAppConfigTask uses it to find reloaded ids that
 * were absent before.
 */
package app.config2;

import java.util.ArrayList;
import java.util.function.Predicate;

public final class NotInListPredicate implements Predicate {
    public final ArrayList ids;

    public NotInListPredicate(ArrayList ids) {
        this.ids = ids;
    }

    @Override
    public final boolean test(Object appId) {
        // The cast requires Integer elements; equals-based contains compares by value.
        return !ids.contains((Integer) appId);
    }
}
