/*
 * Adds a single aggregate value of type E alongside the per-key counts.
 */
package io.arenadata.adcc.common.service;

/**
 * Counters that also keep one value about all of them, such as the time of the last count.
 */
public interface ExtendedCounterService<K, E> extends CounterService<K> {

    E getExtendedValue();
}
