/*
 * Contract for a queue that takes items one at a time or in bulk and hands them out in batches.
 */
package io.arenadata.adcc.component;

import java.util.Collection;
import java.util.List;

public interface BatchingQueue<T> {

    void addAll(Collection<T> items);

    void add(T item);

    List<T> pollBatch();
}
