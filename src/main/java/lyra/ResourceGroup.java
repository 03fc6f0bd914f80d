/*
 * Groups owner resource lists under one apply id.
 */
package lyra;

import androidx.annotation.NonNull;

import com.xiaomi.resource.lock.common.ResourceConstants;

import java.util.ArrayList;
import java.util.List;

public final class ResourceGroup {
    public final int applyId;

    public final List<OwnerResources> resources;

    public ResourceGroup(int applyId, @ResourceConstants.Type String resourceType) {
        this.applyId = applyId;
        // Starts as an empty, growable ArrayList.
        this.resources = new ArrayList<>();
    }

    public ResourceGroup(int applyId, @NonNull List<OwnerResources> resources) {
        this.applyId = applyId;
        // Keeps the caller's list, so changes on either side are shared.
        this.resources = resources;
    }
}
