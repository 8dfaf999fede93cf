/*
 * Routes the coordinator's query and transaction messages through two ObjectStateManagers: until
 * the manager activates a label, its messages are buffered in that label's snapshot, and
 * afterwards they go straight to the delegate. Activated transaction snapshots are applied to the
 * delegate. Snapshots of queries ignored as short are merged into one entry per group, which the
 * cache sends when it expires. Each entry point holds its manager's lock across the check, the
 * buffering and the start or finish call.
 */
package io.arenadata.adcc.agent.olap;

import ADBCC.agent.Query;
import ADBCC.agent.TransactionStatus;

import io.arenadata.adcc.agent.dto.QueryInfoDto;
import io.arenadata.adcc.agent.dto.ShortQueryGroupDto;
import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.grpc.AdccClientAdapter;
import io.arenadata.adcc.agent.utils.QueryConstants;
import io.arenadata.adcc.agent.utils.Utils;

import org.cache2k.Cache;
import org.cache2k.Cache2kBuilder;
import org.cache2k.event.CacheEntryExpiredListener;

/**
 * Client of the master (coordinator) node. It starts and finishes queries and transactions in
 * their state managers. Long ones are sent in full; short queries are folded into short query
 * groups (same SQL and plan shape), each sent once its cache entry expires.
 */
public class MasterAdccClient extends AdccClientAdapter {

    private final ObjectStateManager<QuerySnapshot> queryStateManager;
    private final ObjectStateManager<TransactionSnapshot> transactionStateManager;
    private final Cache<Integer, ShortQueryGroupDto> shortQueryGroupCache;

    public MasterAdccClient(final AdccClient delegate,
                            final ObjectStateManager<QuerySnapshot> queryStateManager,
                            final ObjectStateManager<TransactionSnapshot> transactionStateManager,
                            final Cache2kBuilder<Integer, ShortQueryGroupDto> shortQueryGroupCacheBuilder) {
        super(delegate);
        this.queryStateManager = queryStateManager;
        this.transactionStateManager = transactionStateManager;
        // The expiry listener is the only path from a group to the delegate, so each group is sent
        // once, with every query merged into it before it expired.
        this.shortQueryGroupCache = shortQueryGroupCacheBuilder
                .addListener((CacheEntryExpiredListener<Integer, ShortQueryGroupDto>) (cache, entry) ->
                        delegate.saveShortQueryGroup(entry.getValue()))
                .build();
        // Called with the buffered snapshot of a query that closed before the activation timeout.
        queryStateManager.addOnObjectIgnoredListener(this::addShortQuery);
        transactionStateManager.addOnObjectActiveListener(snapshot -> snapshot.apply(delegate));
    }

    @Override
    public void createQuery(final Query query) {
        final String label = Utils.getLabel(query.getQueryId());
        // The manager's synchronized methods use this same monitor. So refresh cannot activate the
        // label between the check and the buffering, which would leave the message in a new
        // snapshot made after the old one was handed over.
        synchronized (queryStateManager) {
            if (queryStateManager.isObjectActive(label)) {
                delegate.createQuery(query);
            } else {
                queryStateManager.getObjectSnapshot(label).setQuery(query);
                // Timing starts at the message stamp, in seconds, for this session; a later query
                // in the same session ends this one.
                queryStateManager.start(label, query.getQueryId().getSsid(), query.getStamp().getSec());
            }
        }
    }

    @Override
    public void updateQuery(final Query.QueryStatus queryStatus) {
        final String label = Utils.getLabel(queryStatus.getQueryId());
        synchronized (queryStateManager) {
            if (queryStateManager.isObjectActive(label)) {
                delegate.updateQuery(queryStatus);
            } else {
                queryStateManager.getObjectSnapshot(label).addQueryStatus(queryStatus);
            }
            // Runs whether the query was active or buffered. A buffered query is judged long or
            // short from its start and this stamp; an active one stays active only
            // expireAfterFinishSeconds longer.
            if (QueryConstants.FINISHED_STATUSES.contains(queryStatus.getStatus())) {
                queryStateManager.finish(label, queryStatus.getQueryId().getSsid(), queryStatus.getStamp().getSec());
            }
        }
    }

    /**
     * ACTIVE starts a transaction; any other status ends it.
     */
    @Override
    public void createOrUpdateTxn(final TransactionStatus message) {
        final String label = Utils.getLabel(message);
        synchronized (transactionStateManager) {
            final boolean active = transactionStateManager.isObjectActive(label);
            if (TransactionStatus.Status.ACTIVE.equals(message.getStatus())) {
                if (active) {
                    delegate.createOrUpdateTxn(message);
                } else {
                    transactionStateManager.getObjectSnapshot(label).setTransaction(message);
                    transactionStateManager.start(label, message.getSsid(), message.getStamp().getSec());
                }
            } else {
                if (active) {
                    delegate.createOrUpdateTxn(message);
                } else {
                    transactionStateManager.getObjectSnapshot(label).addStatus(message);
                }
                // Any status other than ACTIVE ends the transaction. With a 5 s timeout, ACTIVE at
                // second 100 and COMMITTED at 103 give 3000 ms, so its snapshot goes to the
                // ignored listeners, not the delegate.
                transactionStateManager.finish(label, message.getSsid(), message.getStamp().getSec());
            }
        }
    }

    /**
     * The group is changed in place, so its entry still expires expireAfterWriteSeconds after the
     * group's first query.
     */
    private void addShortQuery(final QuerySnapshot snapshot) {
        final QueryInfoDto queryInfo = snapshot.getQueryInfo();
        if (queryInfo == null) {
            return;
        }
        // The first query of a group creates the entry; later ones are merged into the same
        // object.
        final ShortQueryGroupDto group = shortQueryGroupCache.peek(queryInfo.getGroupId());
        if (group == null) {
            shortQueryGroupCache.put(queryInfo.getGroupId(), ShortQueryGroupDto.init(queryInfo));
        } else {
            group.update(queryInfo);
        }
    }
}
