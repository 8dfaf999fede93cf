/*
 * Keeps running totals per key in a ConcurrentHashMap of LongAdder instances, each created on the
 * first inc or add for its key, so many threads can update counters without locking; subclasses
 * only fix the key type.
 */
package io.arenadata.adcc.common.service.impl;

import io.arenadata.adcc.common.service.CounterService;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;
import java.util.stream.Collectors;

/**
 * Реализация сервиса мониторинга значения счетчиков
 */
public abstract class AbstractCounterServiceImpl<K> implements CounterService<K> {

    final Map<K, LongAdder> counters = new ConcurrentHashMap<>();

    @Override
    public void inc(K key) {
        counters.computeIfAbsent(key, k -> new LongAdder()).increment();
    }

    @Override
    public void add(K key, long value) {
        counters.computeIfAbsent(key, k -> new LongAdder()).add(value);
    }

    @Override
    public long get(K key) {
        // Looks up without inserting, so reading an unknown key returns 0 and creates no counter.
        return counters.getOrDefault(key, new LongAdder()).sum();
    }

    @Override
    public long getAndReset(K key) {
        LongAdder counter = counters.get(key);
        if (counter == null) {
            return 0;
        }
        long result = counter.sum();
        // Subtracting the read sum rather than resetting keeps increments that arrive after the
        // read, and they are returned by the next call.
        counter.add(-result);
        return result;
    }

    @Override
    public Collection<K> getKeys() {
        return counters.keySet();
    }

    @Override
    public String toString() {
        // With a=1 and b=2 this yields "{", then a line with a tab and a = 1, then a line with a
        // space, a tab and b = 2, then "}"; the delimiter puts a space before every entry but the
        // first.
        return counters.keySet().stream()
                .map(k -> "\t" + k + " = " + get(k))
                .collect(Collectors.joining("\n ", "{\n", "\n}"));
    }
}
