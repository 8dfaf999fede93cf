/*
 * Turns agent query messages (creation, status changes, resource group switches, transaction
 * termination and plan reports) and update-service status requests into batch records on the
 * MetricQueue, with each record's retry count taken from RetryCountProperties. Both status-update
 * paths drop intermediate statuses, map agent statuses to stored ones, and stamp a run or finish
 * time. The agent path also queues an error record for failed queries and asynchronously updates
 * plan nodes through RetryManager once the query can be found by label. Termination reads a
 * transaction's queries from QueryDao and cancels each one in both the queue and NodeService.
 */
package io.arenadata.adcc.service.impl;

import ADBCC.adccUpdateService.AdccUpdateServiceModel;
import ADBCC.agent.Plan;
import ADBCC.agent.Query;
import ADBCC.agent.TransactionResourceGroup;
import ADBCC.agent.TransactionStatus;

import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.common.util.MetricUtil;
import io.arenadata.adcc.component.MetricQueue;
import io.arenadata.adcc.configuration.properties.RetryCountProperties;
import io.arenadata.adcc.dao.QueryDao;
import io.arenadata.adcc.dto.query.QueryIdLabelDto;
import io.arenadata.adcc.dto.record.QueryCreateBatchRecord;
import io.arenadata.adcc.dto.record.QueryErrorCreateBatchRecord;
import io.arenadata.adcc.dto.record.QueryUpdateBatchRecord;
import io.arenadata.adcc.dto.record.QueryUpdatePlannerBatchRecord;
import io.arenadata.adcc.dto.record.QueryUpdateResourceGroupBatchRecord;
import io.arenadata.adcc.retry.RetryManager;
import io.arenadata.adcc.service.NodeService;
import io.arenadata.adcc.service.QueryService;
import io.arenadata.adcc.utils.Utils;
import io.github.resilience4j.retry.RetryConfig;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class QueryServiceImpl implements QueryService {
    /**
     * Stored statuses that set the finish timestamp of a status update rather than the run
     * timestamp.
     */
    private static final List<QueryStatus> UPDATE_STATUS_FINISH = Arrays.asList(
        QueryStatus.DONE, QueryStatus.ERROR, QueryStatus.CANCELLED, QueryStatus.UNKNOWN
    );

    /**
     * Agent statuses whose stored name differs; ENDED and SUBPLAN_ENDED both become DONE, and
     * UNRECOGNIZED falls back to UNKNOWN.
     */
    private static final Map<Query.QueryStatus.Status, QueryStatus> STATUS_MAP = Map.of(
        Query.QueryStatus.Status.STARTING, QueryStatus.QUEUED,
        Query.QueryStatus.Status.SUBPLAN_ENDED, QueryStatus.DONE,
        Query.QueryStatus.Status.ENDED, QueryStatus.DONE,
        Query.QueryStatus.Status.UNRECOGNIZED, QueryStatus.UNKNOWN,
        Query.QueryStatus.Status.UNKNOWN, QueryStatus.UNKNOWN
        );

    /**
     * Agent statuses that update nothing: both update methods return before building any record
     * for them.
     */
    private static final List<Query.QueryStatus.Status> SKIP_STATUS_LIST = Arrays.asList(
        Query.QueryStatus.Status.EXISTING, Query.QueryStatus.Status.PLANNING, Query.QueryStatus.Status.FINISHING,
        Query.QueryStatus.Status.BLOCKED, Query.QueryStatus.Status.IDLE_TRANSACTION
    );

    private final MetricQueue metricQueue;
    private final QueryDao queryDao;
    private final RetryCountProperties retryCountProperties;
    private final NodeService nodeService;
    private final RetryManager retryManager;
    /**
     * Up to 3 attempts 5 seconds apart, used only for the asynchronous node update after a query
     * error.
     */
    private final RetryConfig serviceRetryConfig = RetryConfig.custom()
        .maxAttempts(3)
        .waitDuration(Duration.ofSeconds(5))
        .build();

    @Override
    public void create(int cluster, final Query request) {
        // Compressed text is sent as raw bytes, and tags are serialised to JSON, with an empty
        // string when MetricUtil returns nothing.
        metricQueue.queryCreate(
            new QueryCreateBatchRecord(
                request.getQueryId(),
                retryCountProperties.getCreateQuery(),
                request.getPid(),
                request.getStamp().getSec(),
                request.getUsername(),
                request.getDatabase(),
                request.getResourceGroup(),
                request.getText(),
                cluster,
                request.getCompressedText().toByteArray(),
                request.getVxid().getBackendId(),
                request.getVxid().getLxid(),
                request.getQueryId().getTmid(),
                request.getSqlId(),
                MetricUtil.getJsonTags(request.getTags()).orElse("")
            )
        );
    }

    @Override
    public void update(int cluster, final Query.QueryStatus request) {
        // The label built from query id and cluster keys every record this method queues and the
        // later DAO lookup.
        final String label = Utils.getLabel(request.getQueryId(), cluster);

        if (SKIP_STATUS_LIST.contains(request.getStatus())) {
            return;
        }
        // A status missing from STATUS_MAP is converted by enum name, so it must match a
        // QueryStatus constant or valueOf throws IllegalArgumentException; for example STARTING
        // becomes QUEUED through the map.
        final var status = Optional.ofNullable(STATUS_MAP.get(request.getStatus()))
            .orElseGet(() -> QueryStatus.valueOf(request.getStatus().name()));

        var batchRecord =
            new QueryUpdateBatchRecord(
                label,
                retryCountProperties.getUpdateQuery(),
                status,
                request.getResourceGroupName());

        // Only RUNNING records the run time; finishing statuses record the finish time, and any
        // other status, such as QUEUED, records neither.
        if (QueryStatus.RUNNING.equals(status)) {
            batchRecord.setRunAtSec(request.getStamp().getSec());
        } else if (UPDATE_STATUS_FINISH.contains(status)) {
            batchRecord.setFinishAtSec(request.getStamp().getSec());
        }

        metricQueue.queryUpdate(batchRecord);

        // The error record and the node update happen only for ERROR with a non-blank message; a
        // blank message still updates the status.
        if (QueryStatus.ERROR.equals(status) && !request.getErrorMsg().isBlank()) {
            metricQueue.queryErrorCreate(
                new QueryErrorCreateBatchRecord(
                    label,
                    retryCountProperties.getCreateQueryError(),
                    request.getSegId(),
                    request.getSliceId(),
                    request.getErrorMsg()
                )
            );

            // Runs off the caller's thread; if the query row is not stored yet, the lookup throws,
            // which fails that attempt under serviceRetryConfig.
            retryManager.tryToRunAsync(
                "queryServiceRetry",
                serviceRetryConfig,
                () -> {
                    final var queryByLabel = queryDao.getByLabel(label).orElseThrow(() ->
                        new IllegalArgumentException(String.format("Query with label %s not found", label)));

                    nodeService.updateOnQueryError(queryByLabel.getId(), request, label, request.getStamp().getSec());
                }
            ).whenComplete((result, ex) -> {
                // Failures are only logged once the retry call completes exceptionally; the status
                // update already queued is not undone.
                if (ex == null) {
                    return;
                }

                log.error("Error during attempt to update plan nodes for query with label {}", label, ex);
            });
        }
    }

    @Override
    public void updateResourceGroup(int cluster, final TransactionResourceGroup request) {
        // Blank resource group names are ignored, so no record is queued.
        if (!request.getResourceGroupName().isBlank()) {
            metricQueue.queryUpdateResourceGroup(
                new QueryUpdateResourceGroupBatchRecord(
                    request.getResourceGroupName(),
                    cluster,
                    request.getPid(),
                    Utils.convertToTimestamp(request.getStamp().getSec())
                )
            );
        }
    }

    @Override
    public void terminate(int cluster, TransactionStatus request) {
        // Finds every query of the transaction identified by local transaction id, backend id,
        // tmid and cluster.
        final Collection<QueryIdLabelDto> queryByTransaction = queryDao.getQueryByTransaction(
            request.getVxid().getLxid(), cluster, request.getVxid().getBackendId(), request.getTmid());

        queryByTransaction.forEach(
            dto ->
            {
                // Each query is marked CANCELLED at the transaction's stamp, using the constructor
                // that carries the query's id as well as its label.
                metricQueue.queryUpdate(
                    new QueryUpdateBatchRecord(
                        dto.getLabel(),
                        retryCountProperties.getUpdateQuery(),
                        dto.getId(),
                        request.getStamp().getSec(),
                        QueryStatus.CANCELLED));

                nodeService.terminate(dto.getId(), dto.getLabel(), request.getStamp().getSec());
            }
        );
    }

    @Override
    public void updatePlanner(int cluster, final Plan request) {
        // Stores the first plan node's id, or null for an empty plan list, and null instead of
        // empty compressed text.
        metricQueue.queryUpdatePlanner(
            new QueryUpdatePlannerBatchRecord(
                Utils.getLabel(request.getQueryId(), cluster),
                retryCountProperties.getUpdateQueryPlanner(),
                request.getPlanner().name(),
                request.getText(),
                request.getPlanList().stream()
                    .findFirst()
                    .map(Plan.Node::getNodeId)
                    .orElse(null),
                request.getIsAnalyzed(),
                request.getCompressedText().isEmpty() ? null : request.getCompressedText().toByteArray()
            )
        );
    }

    @Override
    public void update(final AdccUpdateServiceModel.UpdateQueryStatusRequest request) {
        if (SKIP_STATUS_LIST.contains(request.getStatus())) {
            return;
        }
        final var status = Optional.ofNullable(STATUS_MAP.get(request.getStatus()))
            .orElseGet(() -> QueryStatus.valueOf(request.getStatus().name()));

        var batchRecord =
            new QueryUpdateBatchRecord(
                request.getLabel(),
                retryCountProperties.getUpdateQuery(),
                status,
                request.getResourceGroup());

        if (QueryStatus.RUNNING.equals(status)) {
            batchRecord.setRunAtSec(request.getStamp());
        } else if (UPDATE_STATUS_FINISH.contains(status)) {
            batchRecord.setFinishAtSec(request.getStamp());
        }

        batchRecord.setQueryIdPK(request.getQueryId());
        metricQueue.queryUpdate(batchRecord);

        if(QueryStatus.UNKNOWN.equals(status)) {
            nodeService.updateOnQueryUnknown(request.getQueryId(), request.getLabel(), request.getStamp());
        }
    }
}
