/*
 * Executor-side deferral of per-query messages, built on the base buffering client. When the
 * ExecutorMessageCache reports that buffering is disabled, every buffered query snapshot is
 * removed and replayed to the delegate at once. Query and transaction lifecycle calls are not
 * forwarded on this path; they are only logged.
 */
package io.arenadata.adcc.agent.grpc;

import ADBCC.agent.Query;
import ADBCC.agent.TransactionStatus;

import io.arenadata.adcc.agent.cache.ExecutorMessageCache;

import java.util.Objects;

import org.cache2k.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutorCacheableAdccClient extends CacheableAdccClient {

    private static final Logger logger = LoggerFactory.getLogger(ExecutorCacheableAdccClient.class);

    public ExecutorCacheableAdccClient(final AdccClient delegate,
                                       final ExecutorMessageCache cache,
                                       final Cache<String, QuerySnapshot> querySnapshotCache,
                                       final int moveToActiveTimeoutSeconds) {
        super(delegate, cache, querySnapshotCache, moveToActiveTimeoutSeconds);

        // The flush runs only on a switch to disabled; enabling needs no action because buffering
        // simply resumes.
        cache.addOnEnableListener(enabled -> {
            if (!enabled) {
                querySnapshotCache.keys()
                        .stream()
                        .map(querySnapshotCache::peekAndRemove)
                        .filter(Objects::nonNull)
                        .forEach(snapshot -> snapshot.apply(delegate, moveToActiveTimeoutSeconds));
            }
        });
    }

    @Override
    public void createQuery(final Query query) {
        // Query, query-status and transaction messages are logged at error level and dropped
        // rather than delegated.
        logger.error(query.toString());
    }

    @Override
    public void updateQuery(final Query.QueryStatus queryStatus) {
        logger.error(queryStatus.toString());
    }

    @Override
    public void createOrUpdateTxn(final TransactionStatus message) {
        logger.error(message.toString());
    }
}
