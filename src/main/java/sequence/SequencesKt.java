/*
 * Drains a SequenceIterable's iterator once into a List. Empty and one-element inputs get
 * read-only lists, and only longer inputs get an ArrayList, so callers must not rely on the result
 * being mutable.
 */
package sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import org.jetbrains.annotations.NotNull;

public final class SequencesKt extends SequenceBase{

    @NotNull
    public static List toList(@NotNull SequenceIterable $this$toList) {
        Iterator iterator = $this$toList.iterator();
        // Empty input returns the shared EmptyList singleton, not a new list.
        if (!iterator.hasNext()) {
            return EmptyList.INSTANCE;
        }
        Object first = iterator.next();
        // Exactly one element returns a read-only list from listOf. Two or more elements reach the
        // loop below.
        if (!iterator.hasNext()) {
            return CollectionsKt.listOf(first);
        }
        ArrayList list = new ArrayList<>();
        list.add(first);
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }

}
