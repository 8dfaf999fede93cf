/*
 * Turns the dispatch buffering on or off according to query load. Every createQuery call is
 * counted. On each updateEnabled call the count since the previous call is compared with qpsLimit,
 * and the result is pushed into the QpsLimitDispatchMessageCache. While that cache is enabled,
 * query and transaction messages go through the buffering parent; while it is disabled they go
 * straight to the delegate. A switch to disabled flushes every buffered query and transaction
 * snapshot to the delegate.
 */
package io.arenadata.adcc.agent.grpc;

import ADBCC.agent.Query;
import ADBCC.agent.TransactionStatus;

import io.arenadata.adcc.agent.cache.QpsLimitDispatchMessageCache;

import java.util.Objects;
import java.util.concurrent.atomic.LongAdder;

import org.cache2k.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DispatchCacheableQpsLimitAdccClient extends DispatchCacheableAdccClient {
    private static final Logger logger = LoggerFactory.getLogger(DispatchCacheableQpsLimitAdccClient.class);
    /**
     * Refers to the same delegate object as the parent's protected field.
     */
    private final AdccClient delegate;
    private final int qpsLimit;
    private final QpsLimitDispatchMessageCache qpsLimitDispatchMessageCache;
    /**
     * LongAdder lets concurrent createQuery calls count without contention. It is read and reset
     * together in updateEnabled.
     */
    private final LongAdder qps = new LongAdder();

    public DispatchCacheableQpsLimitAdccClient(final AdccClient delegate, final QpsLimitDispatchMessageCache cache,
                                               final Cache<String, QuerySnapshot> querySnapshotCache,
                                               final Cache<String, TransactionSnapshot> transactionSnapshotCache,
                                               final int moveToActiveTimeoutSeconds, final int qpsLimit) {
        super(delegate, cache, querySnapshotCache, transactionSnapshotCache, moveToActiveTimeoutSeconds);
        this.delegate = delegate;
        this.qpsLimit = qpsLimit;
        this.qpsLimitDispatchMessageCache = cache;
        // On disable every key is peek-and-removed before its snapshot is applied. A key that
        // disappears concurrently yields null and is filtered out instead of failing the stream.
        qpsLimitDispatchMessageCache.addOnEnableListener(enabled -> {
            if (!enabled) {
                querySnapshotCache.keys()
                        .stream()
                        .map(querySnapshotCache::peekAndRemove)
                        .filter(Objects::nonNull)
                        .forEach(snapshot -> snapshot.apply(delegate, moveToActiveTimeoutSeconds));
                transactionSnapshotCache.keys()
                        .stream()
                        .map(transactionSnapshotCache::peekAndRemove)
                        .filter(Objects::nonNull)
                        .forEach(snapshot -> snapshot.apply(delegate, moveToActiveTimeoutSeconds));
            }
        });
    }

    @Override
    public void createQuery(final Query query) {
        // Queries are counted whether or not buffering is on, so load is still measured while
        // messages bypass the cache.
        qps.increment();
        if (qpsLimitDispatchMessageCache.isEnabled()) {
            super.createQuery(query);
        } else {
            delegate.createQuery(query);
        }
    }

    @Override
    public void updateQuery(final Query.QueryStatus queryStatus) {
        if (qpsLimitDispatchMessageCache.isEnabled()) {
            super.updateQuery(queryStatus);
        } else {
            delegate.updateQuery(queryStatus);
        }
    }

    @Override
    public void createOrUpdateTxn(final TransactionStatus message) {
        if (qpsLimitDispatchMessageCache.isEnabled()) {
            super.createOrUpdateTxn(message);
        } else {
            delegate.createOrUpdateTxn(message);
        }
    }

    /**
     * For example, with qpsLimit 100, 150 createQuery calls since the last call enable buffering,
     * while exactly 100 disable it because the test is strictly greater. The count restarts from
     * zero after each call.
     */
    public void updateEnabled() {
        final long value = qps.sumThenReset();
        logger.trace("QPS: " + value);
        qpsLimitDispatchMessageCache.updateEnabled(value > qpsLimit);
    }

    @Override
    public void stop() {
        super.stop();
    }
}
