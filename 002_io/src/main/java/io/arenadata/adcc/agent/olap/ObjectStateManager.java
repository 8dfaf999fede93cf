/*
 * Decides per label whether a query or transaction lasts long enough to be forwarded, using three
 * caches guarded by the instance lock: the object being timed in each session, the labels already
 * active, and each label's buffered snapshot. Start and finish measure with the message stamps,
 * while refresh measures with the wall clock. A snapshot leaves its cache when it is handed to the
 * active or the ignored listeners.
 */
package io.arenadata.adcc.agent.olap;

import io.arenadata.adcc.agent.dto.SessionDto;
import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import org.cache2k.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tells long objects (queries, transactions) from short ones. A started object waits in the temp
 * cache, keyed by its session. Once it has lasted moveToActiveTimeoutSeconds it becomes active:
 * its buffered snapshot goes to the active listeners, and later messages pass straight through.
 * An object that ends sooner is ignored: its snapshot goes to the ignored listeners. A finished
 * active object stays active for expireAfterFinishSeconds, so late messages still pass.
 */
public class ObjectStateManager<T> implements ObjectStateProvider<T> {
    private static final Logger logger = LoggerFactory.getLogger(ObjectStateManager.class);

    /**
     * Maps a session id to the start in ms and the label of the one object that session is timing.
     */
    private final Cache<Integer, SessionDto> tempCache;
    /**
     * Maps a label to the ms it has been active since; presence alone is what isObjectActive
     * tests, and expireAt later removes it.
     */
    private final Cache<String, Long> activeCache;
    private final Cache<String, T> snapshotCache;
    private final Function<String, T> snapshotFactory;
    private final long moveToActiveMillis;
    private final long expireAfterFinishMillis;
    private final List<Consumer<T>> onActiveListeners = new CopyOnWriteArrayList<>();
    private final List<Consumer<T>> onIgnoredListeners = new CopyOnWriteArrayList<>();

    public ObjectStateManager(final AdccAgentCacheProperties properties,
                              final ObjectStateManagerCacheFactory<T> cacheFactory,
                              final Function<String, T> snapshotFactory) {
        this.tempCache = cacheFactory.getTempCache();
        this.activeCache = cacheFactory.getActiveCache().build();
        this.snapshotCache = cacheFactory.getSnapshotCache();
        this.snapshotFactory = snapshotFactory;
        // Seconds to ms, e.g. 5 becomes 5000; both limits come from the query cache settings,
        // whatever type T is.
        this.moveToActiveMillis = TimeUnit.SECONDS.toMillis(properties.getQueryIdCache().getMoveToActiveTimeoutSeconds());
        this.expireAfterFinishMillis = TimeUnit.SECONDS.toMillis(properties.getActiveQueryIdCache().getExpireAfterFinishSeconds());
    }

    @Override
    public boolean isObjectActive(final String label) {
        return activeCache.containsKey(label);
    }

    @Override
    public synchronized T getObjectSnapshot(final String label) {
        // Once a label's snapshot is handed over, the next call creates a new empty one through
        // the factory.
        return snapshotCache.computeIfAbsent(label, snapshotFactory);
    }

    @Override
    public void addOnObjectActiveListener(final Consumer<T> listener) {
        onActiveListeners.add(listener);
    }

    @Override
    public void addOnObjectIgnoredListener(final Consumer<T> listener) {
        onIgnoredListeners.add(listener);
    }

    /**
     * A session runs one object at a time, so a start ends the session's previous object, which
     * lasted until this start.
     */
    public synchronized void start(final String label, final int sessionId, final long startSec) {
        if (isObjectActive(label)) {
            return;
        }
        final long startMillis = TimeUnit.SECONDS.toMillis(startSec);
        final SessionDto previous = tempCache.peek(sessionId);
        // The same label started again in its session is not closed; the put below only restarts
        // its timing.
        if (previous != null && !previous.getLabel().equals(label)) {
            tempCache.remove(sessionId);
            // The previous object ends at this start. Begun at 10 s and replaced at 12 s with a 5
            // s timeout, it lasted 2000 ms and is ignored.
            close(previous, startMillis);
        }
        tempCache.put(sessionId, new SessionDto(startMillis, label));
        logger.trace("Started {} in session {}", label, sessionId);
    }

    public synchronized void finish(final String label, final int sessionId, final long endSec) {
        final SessionDto session = tempCache.peek(sessionId);
        // Only the object its session is timing gets closed; a finish for any other label is
        // dropped unless that label is active.
        if (session != null && session.getLabel().equals(label)) {
            tempCache.remove(sessionId);
            close(session, TimeUnit.SECONDS.toMillis(endSec));
        } else if (isObjectActive(label)) {
            // Counted from the wall clock now, not from endSec.
            activeCache.expireAt(label, System.currentTimeMillis() + expireAfterFinishMillis);
        }
    }

    /**
     * Makes active every started object that has lasted longer than the timeout by now.
     */
    public synchronized void refresh() {
        final long now = System.currentTimeMillis();
        new HashMap<>(tempCache.asMap()).forEach((sessionId, session) -> {
            // A strict > unlike the >= in close: with a 5000 ms timeout, a start exactly 5000 ms
            // ago stays where it is. removeIfEquals drops only the copied entry, and the label is
            // active since now rather than since its start.
            if (now - session.getStart() > moveToActiveMillis && tempCache.removeIfEquals(sessionId, session)) {
                activate(session.getLabel(), now);
            }
        });
    }

    private void close(final SessionDto session, final long endMillis) {
        // Begun at 10 s and ended at 15 s with a 5 s timeout gives 5000 >= 5000, so the object is
        // active.
        if (endMillis - session.getStart() >= moveToActiveMillis) {
            activate(session.getLabel(), session.getStart());
            activeCache.expireAt(session.getLabel(), System.currentTimeMillis() + expireAfterFinishMillis);
        } else {
            logger.trace("Ignored {}", session.getLabel());
            final T snapshot = snapshotCache.peekAndRemove(session.getLabel());
            if (snapshot != null) {
                onIgnoredListeners.forEach(listener -> listener.accept(snapshot));
            }
        }
    }

    private void activate(final String label, final long since) {
        logger.trace("Active {}", label);
        // Put before the listeners run, so isObjectActive already reports the label inside them.
        activeCache.put(label, since);
        final T snapshot = snapshotCache.peekAndRemove(label);
        if (snapshot != null) {
            onActiveListeners.forEach(listener -> listener.accept(snapshot));
        }
    }
}
