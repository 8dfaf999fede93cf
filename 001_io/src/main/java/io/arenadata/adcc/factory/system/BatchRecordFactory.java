/*
 * A single-method contract that converts one input metric of type T into a result of type R.
 */
package io.arenadata.adcc.factory.system;

public interface BatchRecordFactory<T, R> {
    R create(T metric);
}
