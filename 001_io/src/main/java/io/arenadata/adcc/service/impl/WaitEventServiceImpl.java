/*
 * Converts wait-event data into batch records and pushes them onto the shared metric queue. The
 * data comes from two sources: a periodic snapshot (process) and a request that closes events
 * (update). Both paths build one record per list entry with the same identifying fields and the
 * configured wait-event retry count. They differ in where the cluster and the time come from. An
 * empty list gives an empty collection, which is still passed to the queue. Stream.toList returns
 * an unmodifiable list, so the queue must not try to change it.
 */
package io.arenadata.adcc.service.impl;

import ADBCC.adccService.AdccServiceModel;
import ADBCC.adccUpdateService.AdccUpdateServiceModel;

import io.arenadata.adcc.component.MetricQueue;
import io.arenadata.adcc.configuration.properties.RetryCountProperties;
import io.arenadata.adcc.dto.record.WaitEventBatchRecord;
import io.arenadata.adcc.service.WaitEventService;
import io.arenadata.adcc.utils.Utils;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.Collection;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class WaitEventServiceImpl implements WaitEventService {

    private final MetricQueue metricQueue;
    private final RetryCountProperties retryCountProperties;

    @Override
    public void process(final AdccServiceModel.WaitStatusSnapshot request) {
        metricQueue.addWaitEvents(create(request));
    }

    @Override
    public void update(AdccUpdateServiceModel.UpdateWaitEventsRequest requests) {
        metricQueue.addWaitEvents(createForUpdate(requests));
    }

    private Collection<WaitEventBatchRecord> create(final AdccServiceModel.WaitStatusSnapshot request) {
        // A single timestamp, from the snapshot's stamp seconds, is shared by every event in that
        // snapshot.
        Timestamp timestamp = Utils.convertToTimestamp(request.getStamp().getSec());
        return request.getWaitsStatusList()
                .stream()
                .map(it -> {
                    // The cluster comes from the enclosing snapshot, not from the entry.
                    WaitEventBatchRecord.WaitEventBatchRecordBuilder recordBuilder = WaitEventBatchRecord.builder()
                            .status(it.getStatus().name())
                            .pid(it.getPid())
                            .sessionId(it.getSessionId())
                            .ccnt(it.getCcnt())
                            .segId(it.getSegId())
                            .cluster(request.getCluster())
                            .eventType(it.getEventType())
                            .event(it.getEvent())
                            .retryCount(retryCountProperties.getWaitEventStatus());
                    // ACTIVE sets only startTime and ENDED sets only endTime. Any other status
                    // leaves both times unset, so one snapshot never fills both fields of a
                    // record.
                    if (it.getStatus() == AdccServiceModel.WaitStatusSnapshot.WaitStatus.Status.ACTIVE) {
                        recordBuilder.startTime(timestamp);
                    }
                    if (it.getStatus() == AdccServiceModel.WaitStatusSnapshot.WaitStatus.Status.ENDED) {
                        recordBuilder.endTime(timestamp);
                    }
                    return recordBuilder.build();
                }).toList();
    }

    /**
     * Each request entry carries its own cluster and end time, so one call can close events from
     * several clusters.
     */
    private Collection<WaitEventBatchRecord> createForUpdate(final AdccUpdateServiceModel.UpdateWaitEventsRequest requests) {
        return requests.getRequestsList()
                .stream()
                .map(it -> {
                    // endTime is always set from the entry's end time, whatever the status, and
                    // startTime is never set here. The inline Timestamp conversion gives the same
                    // result as Utils.convertToTimestamp.
                    WaitEventBatchRecord.WaitEventBatchRecordBuilder recordBuilder = WaitEventBatchRecord.builder()
                            .status(it.getStatus().name())
                            .pid(it.getPid())
                            .sessionId(it.getSessionId())
                            .ccnt(it.getCcnt())
                            .segId(it.getSegId())
                            .cluster(it.getCluster())
                            .eventType(it.getEventType())
                            .event(it.getEvent())
                            .endTime(Timestamp.from(Instant.ofEpochSecond(it.getEndTime().getSec())))
                            .retryCount(retryCountProperties.getWaitEventStatus());
                    return recordBuilder.build();
                }).toList();
    }
}
