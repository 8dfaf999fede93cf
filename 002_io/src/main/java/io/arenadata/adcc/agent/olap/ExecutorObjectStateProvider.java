/*
 * Mirrors the keys of a distributed map into a local set through Hazelcast entry listeners and
 * answers activity checks from that set. Snapshots for labels not yet active are kept in a cache
 * and created by snapshotFactory. When a label's key appears in the map, activate removes its
 * snapshot and passes it to every active listener. Activation and snapshot creation share this
 * object's monitor, which callers such as CacheableAdccClient also take.
 */
package io.arenadata.adcc.agent.olap;

import com.hazelcast.map.IMap;
import com.hazelcast.map.listener.EntryAddedListener;
import com.hazelcast.map.listener.EntryEvictedListener;
import com.hazelcast.map.listener.EntryExpiredListener;
import com.hazelcast.map.listener.EntryRemovedListener;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import org.cache2k.Cache;

/**
 * The executor node's view: an object is active while the master node keeps it in the
 * distributed map. Snapshots buffered before that are handed to the active listeners when the
 * object appears there. The executor never learns that an object was ignored: its snapshot
 * expires from the snapshot cache.
 */
public class ExecutorObjectStateProvider implements ObjectStateProvider<QuerySnapshot> {

    /**
     * Concurrent because the map listeners add and remove labels on Hazelcast's threads while
     * isObjectActive reads on the callers' threads.
     */
    private final Set<String> activeObjects = ConcurrentHashMap.newKeySet();
    private final Cache<String, QuerySnapshot> snapshotCache;
    private final Function<String, QuerySnapshot> snapshotFactory;
    /**
     * Copy-on-write lists let listeners be added while activate iterates over them.
     */
    private final List<Consumer<QuerySnapshot>> onActiveListeners = new CopyOnWriteArrayList<>();
    private final List<Consumer<QuerySnapshot>> onIgnoredListeners = new CopyOnWriteArrayList<>();

    public ExecutorObjectStateProvider(final IMap<String, Long> activeDistributedMap,
                                       final Cache<String, QuerySnapshot> snapshotCache,
                                       final Function<String, QuerySnapshot> snapshotFactory) {
        this.snapshotCache = snapshotCache;
        this.snapshotFactory = snapshotFactory;
        // The false flag asks Hazelcast to deliver events without values, since only keys are
        // used.
        activeDistributedMap.addEntryListener((EntryAddedListener<String, Long>) event -> activate(event.getKey()), false);
        // Removal only clears the label; no listener is told and no snapshot is touched.
        activeDistributedMap.addEntryListener((EntryRemovedListener<String, Long>) event -> activeObjects.remove(event.getKey()), false);
        activeDistributedMap.addEntryListener((EntryEvictedListener<String, Long>) event -> activeObjects.remove(event.getKey()), false);
        activeDistributedMap.addEntryListener((EntryExpiredListener<String, Long>) event -> activeObjects.remove(event.getKey()), false);
        // Keys already in the map are activated after the listeners are registered, so an entry
        // added in between is not missed. If both paths see it, the second activation finds no
        // snapshot and replays nothing.
        activeDistributedMap.keySet().forEach(this::activate);
    }

    @Override
    public boolean isObjectActive(final String label) {
        // Reads the set without the monitor, so a caller that needs the check and the buffering to
        // agree must hold this object's lock, as CacheableAdccClient does.
        return activeObjects.contains(label);
    }

    @Override
    public synchronized QuerySnapshot getObjectSnapshot(final String label) {
        // Synchronized with activate, so a snapshot cannot be created for a label while its
        // activation is taking the old one out.
        return snapshotCache.computeIfAbsent(label, snapshotFactory);
    }

    @Override
    public void addOnObjectActiveListener(final Consumer<QuerySnapshot> listener) {
        onActiveListeners.add(listener);
    }

    @Override
    public void addOnObjectIgnoredListener(final Consumer<QuerySnapshot> listener) {
        onIgnoredListeners.add(listener);
    }

    private synchronized void activate(final String label) {
        activeObjects.add(label);
        // peekAndRemove takes the snapshot out, so it is replayed at most once; a label that never
        // buffered anything has no snapshot and no listener runs.
        final QuerySnapshot snapshot = snapshotCache.peekAndRemove(label);
        if (snapshot != null) {
            // Listeners run while the monitor is held, so new messages for this label wait until
            // the replay has finished.
            onActiveListeners.forEach(listener -> listener.accept(snapshot));
        }
    }
}
