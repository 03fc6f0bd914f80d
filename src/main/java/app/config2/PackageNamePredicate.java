/*
 * Matches config-map entries whose AppStaticConfig packageName equals the captured name exactly.
 * The entry's name is the receiver, so every entry must have its name set.
 */
package app.config2;

import java.util.Map;
import java.util.function.Predicate;

public final class PackageNamePredicate implements Predicate {
    public final String packageName;

    public PackageNamePredicate(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public final boolean test(Object entry) {
        String existingPackageName = ((AppStaticConfig) ((Map.Entry) entry).getValue()).packageName;
        return existingPackageName.equals(packageName);
    }
}
