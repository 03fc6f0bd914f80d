/*
 * Predicate over Map.Entry elements that passes each entry, together with the stored package name,
 * topic name and enable flag, to NotifyTopicHelper.isUnregisterEntry, whose result decides the
 * match.
 */
package com.xiaomi.continuity.messagecenter.statictopic;

import java.util.Map;
import java.util.function.Predicate;

public final class EntryPredicate implements Predicate {
    public final String packageName;
    public final boolean enable;
    public final String topicName;

    public EntryPredicate(String packageName, String topicName, boolean enable) {
        this.packageName = packageName;
        this.enable = enable;
        this.topicName = topicName;
    }

    @Override
    public final boolean test(Object object) {
        final var entry = (Map.Entry) object;
        return NotifyTopicHelper.isUnregisterEntry(packageName, enable, topicName, entry);
    }
}
