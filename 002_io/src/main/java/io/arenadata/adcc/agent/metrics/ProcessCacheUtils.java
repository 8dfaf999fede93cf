/*
 * Walks two collections that are both sorted by ascending int key in a single merge pass, handing
 * the consumer each matched pair and, when the flags allow, each unmatched element with null for
 * its missing partner. Each side holds at most one pending element at a time, and each collection
 * is read only once.
 */
package io.arenadata.adcc.agent.metrics;

import java.util.Collection;
import java.util.Iterator;
import java.util.function.BiConsumer;
import java.util.function.ToIntFunction;

public final class ProcessCacheUtils {
    /**
     * Both inputs must ascend by key, or matches are missed. Example: old keys 1,3,4 and new keys
     * 3,4,6 with both flags true give (1,null), (3,3), (4,4), (null,6). Duplicate keys pair one to
     * one in order. A null element is skipped, because null marks an empty slot.
     */
    public static <O, N> void joinSortedLists(Collection<O> oldList,
                                              ToIntFunction<O> oldKeyMapper,
                                              boolean includeAllOld,
                                              Collection<N> newList,
                                              ToIntFunction<N> newKeyMapper,
                                              boolean includeAllNew,
                                              BiConsumer<O, N> oldAndNewElementsConsumer) {
        // Merge join of two lists sorted by ascending key; unmatched elements are passed with null for the other side

        Iterator<O> oldIterator = oldList.iterator();
        Iterator<N> newIterator = newList.iterator();

        O oldElement = null;
        N newElement = null;

        while (true) {

            // A slot is refilled only after its element was consumed, so the side with the larger
            // key waits while the other side advances.
            if (oldElement == null && oldIterator.hasNext()) {
                oldElement = oldIterator.next();
            }
            if (newElement == null && newIterator.hasNext()) {
                newElement = newIterator.next();
            }

            if (oldElement == null && newElement == null) {
                return;
            }

            if (oldElement != null && newElement != null) {
                int oldKey = oldKeyMapper.applyAsInt(oldElement);
                int newKey = newKeyMapper.applyAsInt(newElement);

                if (oldKey == newKey) {
                    oldAndNewElementsConsumer.accept(oldElement, newElement);
                    oldElement = null;
                    newElement = null;
                } else if (oldKey < newKey) {
                    if (includeAllOld) {
                        oldAndNewElementsConsumer.accept(oldElement, null);
                    }
                    oldElement = null;
                } else {
                    if (includeAllNew) {
                        oldAndNewElementsConsumer.accept(null, newElement);
                    }
                    newElement = null;
                }
            } else if (oldElement != null) {
                if (includeAllOld) {
                    oldAndNewElementsConsumer.accept(oldElement, null);
                }
                oldElement = null;
            } else {
                if (includeAllNew) {
                    oldAndNewElementsConsumer.accept(null, newElement);
                }
                newElement = null;
            }
        }
    }

    /**
     * Throws even when reached through reflection, so no instance can exist.
     */
    private ProcessCacheUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
