/*
 * Matches config-map entries whose AppStaticConfig packageName equals the captured name ignoring
 * case. An entry with a null name fails to match, because equalsIgnoreCase(null) returns false.
 */
package app.config2;

import java.util.Map;
import java.util.function.Predicate;

public final class PackageNameIgnoreCasePredicate implements Predicate {
    public final String packageName;

    public PackageNameIgnoreCasePredicate(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public final boolean test(Object entry) {
        String existingPackageName = ((AppStaticConfig) ((Map.Entry) entry).getValue()).packageName;
        return packageName.equalsIgnoreCase(existingPackageName);
    }
}
