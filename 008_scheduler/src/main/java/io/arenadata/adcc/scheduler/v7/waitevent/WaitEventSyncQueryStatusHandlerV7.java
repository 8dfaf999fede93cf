/*
 * Brings the RUNNING/WAITING status of a cluster's active queries into line with its current wait
 * events on ADB 7 storage. sync reduces the wait events to the latest start time per query key and
 * loads the active queries from QueryDao. It then derives each query's status through
 * resolveQueryStatus and turns only the changed queries into update requests. All changes go to
 * the update service in one batched gRPC call through GrpcStubService.
 */
package io.arenadata.adcc.scheduler.v7.waitevent;

import ADBCC.adccUpdateService.AdccUpdateServiceModel.UpdateQueryStatusRequest;
import ADBCC.adccUpdateService.AdccUpdateServiceModel.UpdateQueryStatusesRequest;
import ADBCC.agent.Query;

import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.querydb.query.QueryDao;
import io.arenadata.adcc.querydb.query.QueryWaitEventEntity;
import io.arenadata.adcc.querydb.waitevent.WaitEventEntity;
import io.arenadata.adcc.scheduler.service.GrpcStubService;
import io.arenadata.adcc.scheduler.waitevent.WaitEventSyncStatusHandler;
import io.arenadata.common.StorageVersion;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BinaryOperator;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class WaitEventSyncQueryStatusHandlerV7 implements WaitEventSyncStatusHandler {

    private final QueryDao queryDao;

    private final GrpcStubService grpcStubService;

    @Override
    public Set<StorageVersion> getSupportedVersions() {
        return Set.of(StorageVersion.ADB_7);
    }

    @Override
    public void sync(int clusterId, Collection<WaitEventEntity> activeWaitEvents) {
        // Several wait events can share a query key, and maxBy keeps the latest start time; events
        // at 10:00:01 and 10:00:07 for one query leave 10:00:07.
        var queryWaitEvents = activeWaitEvents.stream()
                .collect(Collectors.toMap(WaitEventEntity::getQueryKey, WaitEventEntity::getStartTime,
                        BinaryOperator.maxBy(Timestamp::compareTo)));
        var queries = queryDao.getActive(clusterId);

        var changedQueries = queries.stream().map(query -> {
            var newStatus = resolveQueryStatus(query, queryWaitEvents.get(query.getKey()));
            // An unchanged query maps to null and is filtered out, so only real transitions are
            // sent.
            if (query.getStatus() == newStatus) {
                return null;
            }
            return createQueryRequest(query, newStatus);
        }).filter(Objects::nonNull).toList();

        // When nothing changed, the remote call is skipped.
        if (!changedQueries.isEmpty()) {
            grpcStubService.execute(
                    stub -> stub.updateQueryStatuses(UpdateQueryStatusesRequest.newBuilder()
                            .addAllRequests(changedQueries).build()));
        }
    }

    /**
     * A query is WAITING only if it has a wait event that began at or after its runAt, or if runAt
     * is null; otherwise it is RUNNING. With runAt 12:00:10, an event at 12:00:05 gives RUNNING
     * and an event at 12:00:10 gives WAITING.
     */
    private QueryStatus resolveQueryStatus(QueryWaitEventEntity query, Timestamp waitEventStartTime) {
        return waitEventStartTime != null
                && (query.getRunAt() == null || !waitEventStartTime.before(query.getRunAt())) ?
                QueryStatus.WAITING : QueryStatus.RUNNING;
    }

    /**
     * The stamp is runAt in epoch seconds, or the current second of the shared system clock when
     * runAt is null.
     */
    private UpdateQueryStatusRequest createQueryRequest(QueryWaitEventEntity entity, QueryStatus newStatus) {
        return UpdateQueryStatusRequest.newBuilder()
                .setQueryId(entity.getQueryId())
                .setLabel(entity.getQueryLabel())
                .setStatus(toQueryStatusRequest(newStatus))
                .setStamp(Optional.ofNullable(entity.getRunAt()).map(Timestamp::toInstant).map(Instant::getEpochSecond)
                        .orElseGet(() -> CommonConfiguration.SYSTEM_CLOCK.instant().getEpochSecond()))
                .build();
    }

    private Query.QueryStatus.Status toQueryStatusRequest(QueryStatus status) {
        return switch (status) {
            case RUNNING -> Query.QueryStatus.Status.RUNNING;
            case WAITING -> Query.QueryStatus.Status.WAITING;
            // resolveQueryStatus yields only RUNNING or WAITING, so this branch is reached only
            // when other values are passed in.
            default -> throw new IllegalStateException("Query status is not correct: " + status);
        };
    }

}
