/*
 * Contract for counters keyed by name, plus a static decorator that maps one key space onto a
 * suffixed slice of another counter set. Through withPostfix, two families of counts can share one
 * store without their keys mixing. Every method of the view appends the postfix before delegating,
 * and getKeys strips it off again.
 */
package io.arenadata.adcc.common.service;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Counters of messages by key (as a rule the simple name of the message class).
 */
public interface CounterService<K> {

    void inc(K key);

    void add(K key, long value);

    long get(K key);

    /**
     * Returns the count and starts the key over from 0.
     */
    long getAndReset(K key);

    Collection<K> getKeys();

    /**
     * A view of the given counters whose keys all end with the postfix: inc("A") counts "A_DLQ" in
     * the delegate for the postfix "_DLQ". getKeys() gives the delegate's keys that end with the
     * postfix, without it.
     */
    static CounterService<String> withPostfix(CounterService<String> delegate, String postfix) {
        return new CounterService<>() {
            @Override
            public void inc(String key) {
                delegate.inc(key + postfix);
            }

            @Override
            public void add(String key, long value) {
                delegate.add(key + postfix, value);
            }

            @Override
            public long get(String key) {
                return delegate.get(key + postfix);
            }

            @Override
            public long getAndReset(String key) {
                return delegate.getAndReset(key + postfix);
            }

            @Override
            public Collection<String> getKeys() {
                // For the postfix "_DLQ", the delegate key "A_DLQ" comes back as "A", and a
                // delegate key without the postfix is dropped, so plain counts never appear in the
                // view.
                return delegate.getKeys().stream()
                        .filter(key -> key.endsWith(postfix))
                        .map(key -> key.substring(0, key.length() - postfix.length()))
                        .collect(Collectors.toList());
            }
        };
    }
}
