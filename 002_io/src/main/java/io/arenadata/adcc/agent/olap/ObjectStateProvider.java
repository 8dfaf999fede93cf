package io.arenadata.adcc.agent.olap;

import java.util.function.Consumer;

/**
 * All lookups use an operation id. Listeners receive the snapshot of type T.
 */
public interface ObjectStateProvider<T> {
    boolean isObjectActive(String operationId);

    T getObjectSnapshot(String operationId);

    void addOnObjectActiveListener(Consumer<T> listener);

    void addOnObjectIgnoredListener(Consumer<T> listener);
}
