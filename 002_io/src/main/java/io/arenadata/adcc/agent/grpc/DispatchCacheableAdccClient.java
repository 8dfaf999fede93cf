/*
 * Dispatch-side deferral that extends the per-query buffering to query records, query statuses and
 * transactions. A new query or ACTIVE transaction is always buffered and registered as temporary
 * in the DispatchMessageCache. Later statuses are forwarded if the cache already treats the entry
 * as active, otherwise they are buffered, and every status is also passed to the cache's
 * updateTemp. Cache listeners then either replay a buffered snapshot to the delegate when it turns
 * active or delete it when it is marked ignored.
 */
package io.arenadata.adcc.agent.grpc;

import ADBCC.agent.Query;
import ADBCC.agent.TransactionStatus;

import io.arenadata.adcc.agent.cache.DispatchMessageCache;
import io.arenadata.adcc.agent.utils.Utils;

import org.cache2k.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DispatchCacheableAdccClient extends CacheableAdccClient {

    private static final Logger logger = LoggerFactory.getLogger(DispatchCacheableAdccClient.class);
    private final DispatchMessageCache cache;
    /**
     * Holds transaction messages keyed by the label that Utils.getLabel derives from a
     * TransactionStatus, in the same way querySnapshotCache holds query messages.
     */
    protected final Cache<String, TransactionSnapshot> transactionSnapshotCache;

    public DispatchCacheableAdccClient(final AdccClient delegate, final DispatchMessageCache cache, final Cache<String, QuerySnapshot> querySnapshotCache, final Cache<String, TransactionSnapshot> transactionSnapshotCache, final int moveToActiveTimeoutSeconds) {
        super(delegate, cache, querySnapshotCache, moveToActiveTimeoutSeconds);
        this.cache = cache;
        this.transactionSnapshotCache = transactionSnapshotCache;

        // Queries the cache marks as ignored lose their buffered snapshot, so nothing about them
        // is ever sent.
        cache.addOnQueryIgnoredListener(querySnapshotCache::remove);

        // Transaction activation replays the buffered transaction snapshot, just as the base class
        // does for queries.
        cache.addOnTransactionActiveListener(activeTransaction -> activeTransaction.forEach(this::checkTransactionSnapshot));

        cache.addOnTransactionIgnoredListener(transactionSnapshotCache::remove);
    }

    @Override
    public void createQuery(final Query query) {
        // A newly created query is never sent directly. It always waits in the snapshot until the
        // cache reports its label active.
        querySnapshotCache.computeIfAbsent(Utils.getLabel(query.getQueryId()), k -> new QuerySnapshot()).setQuery(query);
        // The query's start second is passed along, presumably so the cache can time the temporary
        // entry.
        cache.createTemp(query.getQueryId(), query.getStamp().getSec());
    }

    @Override
    public void updateQuery(final Query.QueryStatus queryStatus) {
        final String label = Utils.getLabel(queryStatus.getQueryId());
        if (cache.isQueryActive(label)) {
            logger.trace("Update query (active) {}", queryStatus);
            delegate.updateQuery(queryStatus);
        } else {
            logger.trace("Update query (temp) {}", queryStatus);
            querySnapshotCache.computeIfAbsent(label, k -> new QuerySnapshot()).addQueryStatus(queryStatus);
        }
        // The cache sees every status, whether it was forwarded or buffered, so its temporary
        // state can follow the query to completion.
        cache.updateTemp(queryStatus);
    }

    @Override
    public void createOrUpdateTxn(final TransactionStatus message) {
        final String label = Utils.getLabel(message);
        // An ACTIVE status opens a transaction. Like createQuery, it is always buffered first and
        // registered as temporary.
        if (TransactionStatus.Status.ACTIVE.equals(message.getStatus())) {
            transactionSnapshotCache.computeIfAbsent(label, k -> new TransactionSnapshot()).setTransaction(message);
            cache.createTemp(message);
        } else {
            // Any non-ACTIVE status is forwarded only once the transaction is active. Otherwise it
            // is appended to the snapshot, and that status sets the snapshot's end time.
            if (cache.isTransactionActive(label)) {
                logger.trace("Update transaction (active) {}", message);
                delegate.createOrUpdateTxn(message);
            } else {
                logger.trace("Update transaction (temp) {}", message);
                transactionSnapshotCache.computeIfAbsent(label, k -> new TransactionSnapshot()).addStatus(message);
            }
            cache.updateTemp(message);
        }
    }

    @Override
    public void stop() {
        super.stop();
    }

    /**
     * Removes the snapshot before applying it, so each buffered transaction is replayed at most
     * once.
     */
    private void checkTransactionSnapshot(final String label) {
        final TransactionSnapshot snapshot = transactionSnapshotCache.peekAndRemove(label);
        logger.trace("Transaction checkSnapshot: {} - {}", label, snapshot);
        if (snapshot != null) {
            snapshot.apply(delegate, moveToActiveTimeoutSeconds);
        }
    }
}
