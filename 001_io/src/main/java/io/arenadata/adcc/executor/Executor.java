/*
 * Consumes one item of type T per execute call.
 */
package io.arenadata.adcc.executor;

public interface Executor<T> {
    void execute(T item);
}
