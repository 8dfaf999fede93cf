/*
 * Bounded map where the wrapped map holds the values and a deque records keys in first-insertion
 * order. When a new key arrives at capacity, put evicts the key at the deque's head.
 */
package io.arenadata.adcc.component;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;

/**
 * A map with a fixed capacity. Like QueuePartition with rewrite on, a full map makes room by
 * dropping its oldest key, so a new key always gets in. Every method holds the map's lock.
 */
public class RingMap<K, V> {
    private final int capacity;
    private final Map<K, V> map;
    private final Deque<K> keys = new ArrayDeque<>();

    public RingMap(int capacity, Map<K, V> map) {
        this.capacity = capacity;
        this.map = map;
    }

    public synchronized V compute(K key, BiFunction<K, V, V> remappingFunction) {
        // An absent key gives the function null.
        V value = remappingFunction.apply(key, map.get(key));
        put(key, value);
        return value;
    }

    public synchronized void put(K key, V value) {
        // Only a new key takes a slot, and overwriting an existing key keeps its place in the
        // eviction order. With capacity 2 holding a and b, putting c drops a.
        if (!map.containsKey(key)) {
            if (map.size() >= capacity) {
                map.remove(keys.pollFirst());
            }
            keys.addLast(key);
        }
        map.put(key, value);
    }

    public synchronized int size() {
        return map.size();
    }

    /**
     * Hands every value to the consumer in insertion order of the keys and empties the map.
     */
    public synchronized void readAndRemoveAllValues(Consumer<V> consumer) {
        keys.forEach(key -> consumer.accept(map.get(key)));
        keys.clear();
        map.clear();
    }
}
