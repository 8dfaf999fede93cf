package io.arenadata.adcc.agent.olap;

import java.util.function.Consumer;

/**
 * All lookups use the query or transaction label. Listeners receive the snapshot of type T.
 */
public interface ObjectStateProvider<T> {
    boolean isObjectActive(String label);

    T getObjectSnapshot(String label);

    void addOnObjectActiveListener(Consumer<T> listener);

    void addOnObjectIgnoredListener(Consumer<T> listener);
}
