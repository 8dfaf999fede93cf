/*
 * Counts ACTIVE transaction status messages passing through the cacheable client, and on each
 * scheduler tick turns that count into an on/off flag for the dispatch message cache. The
 * constructor gets an update scheduler from the factory, bound to this instance, and starts it at
 * once. createOrUpdateTxn bumps the shared counter before delegating. updateEnabled drains the
 * counter and compares it with tpsLimit. stop halts the scheduler before the parent shuts down.
 */
package io.arenadata.adcc.agent.grpc;

import ADBCC.agent.TransactionStatus;

import io.arenadata.adcc.agent.cache.DispatchMessageCache;
import io.arenadata.adcc.agent.factory.SchedulerFactory;
import io.arenadata.adcc.agent.scheduler.UpdateEnableCacheScheduler;

import java.util.concurrent.atomic.LongAdder;

import org.cache2k.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DispatchCacheableTpsLimitAdccClient extends DispatchCacheableAdccClient {
    private static final Logger logger = LoggerFactory.getLogger(DispatchCacheableTpsLimitAdccClient.class);

    private final LongAdder tps = new LongAdder();
    private final int tpsLimit;
    private final UpdateEnableCacheScheduler updateEnableCacheScheduler;

    public DispatchCacheableTpsLimitAdccClient(
            final AdccClient delegate,
            final DispatchMessageCache cache,
            final Cache<String, QuerySnapshot> querySnapshotCache,
            final Cache<String, TransactionSnapshot> transactionSnapshotCache,
            final SchedulerFactory schedulerFactory,
            int tpsLimit
    ) {
        super(delegate, cache, querySnapshotCache, transactionSnapshotCache, schedulerFactory);

        this.tpsLimit = tpsLimit;

        this.updateEnableCacheScheduler = schedulerFactory.getUpdateEnableCacheScheduler(this);
        this.updateEnableCacheScheduler.schedule();
    }

    @Override
    public void createOrUpdateTxn(final TransactionStatus message) {
        // The protobuf status and the DAO enum are different types, so they are compared by name;
        // only ACTIVE messages are counted.
        if (io.arenadata.adcc.common.enums.dao.TransactionStatus.ACTIVE.name().equals(message.getStatus().name())) {
            tps.increment();
        }
        super.createOrUpdateTxn(message);
    }

    public void updateEnabled() {
        // sumThenReset reads and zeroes the counter in one call, so each tick sees only the
        // increments since the previous tick.
        long value = tps.sumThenReset();
        logger.trace("TPS: " + value);
        // The comparison is strict: with tpsLimit 100, a count of 101 passes true and a count of
        // 100 passes false.
        cache.updateEnabled(value > tpsLimit);
    }

    @Override
    public void stop() {
        // The scheduler is stopped first so no further updateEnabled ticks fire while the parent
        // is shutting down.
        updateEnableCacheScheduler.stop();
        super.stop();
    }
}
