/*
 * Pairs a resource owner with its resource id strings, keeping the caller's list itself rather
 * than a copy.
 */
package lyra;

import com.xiaomi.continuity.resmanage.ResOwner;

import java.util.List;

public final class OwnerResources {

    public final ResOwner owner;
    public final List<String> resourceIds;

    public OwnerResources(ResOwner owner, List<String> resourceIds) {
        this.owner = owner;
        this.resourceIds = resourceIds;
    }
}
