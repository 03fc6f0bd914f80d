/*
 * Consumer that appends each visited ComponentKey whose component package equals packageName to
 * the supplied list, so keys can be gathered during a keySet traversal and removed afterwards.
 */
package com.xiaomi.continuity.messagecenter.statictopic;

import com.xiaomi.continuity.util.ComponentKey;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class PackageKeyCollector implements Consumer {
    public final String packageName;
    public final List keys;

    /**
     * The list is not copied; accept mutates the caller's list directly.
     */
    public PackageKeyCollector(String packageName, ArrayList keys) {
        this.packageName = packageName;
        this.keys = keys;
    }

    @Override
    public final void accept(Object object) {
        final var componentKey = (ComponentKey) object;
        StaticTopicConfigProcess.collectKeyForPackage(this.packageName, this.keys,
                componentKey);
    }
}
