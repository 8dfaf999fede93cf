/*
 * Expands one process metric snapshot into a list of SystemMetricBatchRecord, one record per
 * metric entry. Fields shared by the whole snapshot (bucket id, timestamp from the snapshot's
 * seconds, cluster, host name) are set once on a builder. That same builder then has every
 * per-metric field overwritten before each build(). Values cannot carry over between records only
 * because every per-metric setter is called for every element. A new per-metric field must
 * therefore also be set on every element.
 */
package io.arenadata.adcc.factory.system;

import ADBCC.agent.ProcessMetricSnapshot;

import io.arenadata.adcc.dto.record.BatchRecord;
import io.arenadata.adcc.dto.record.system.SystemMetricBatchRecord;
import io.arenadata.adcc.utils.Utils;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ChProcessSystemBatchRecordFactory implements BatchRecordFactory<ProcessMetricSnapshot, Collection<BatchRecord>> {

    @Override
    public Collection<BatchRecord> create(ProcessMetricSnapshot input) {
        // A snapshot with no metrics yields an empty list, and no builder is created.
        if (input.getMetricsList().isEmpty()) {
            return Collections.emptyList();
        }

        SystemMetricBatchRecord.SystemMetricBatchRecordBuilder commonFieldsBuilder = SystemMetricBatchRecord.builder()
                .bucketId(input.getBucketId())
                .timestamp(Utils.convertToTimestamp(input.getStamp().getSec()))
                .cluster(input.getCluster())
                .hostName(input.getHostName());

        // The stream is sequential. That matters because all elements mutate the one shared
        // builder in turn. Each build() produces the record from the builder's current values.
        return Stream.of(input)
                .flatMap(metricSnapshot -> metricSnapshot.getMetricsList().stream())
                .map(metric -> commonFieldsBuilder
                        .segId(metric.getSegId())
                        .sessionId(metric.getSessionId())
                        .ccnt(metric.getCcnt())
                        .uss(metric.getUss())
                        .rss(metric.getRss())
                        .pss(metric.getPss())
                        .readBytes(metric.getReadBytes())
                        .writeBytes(metric.getWriteBytes())
                        .uptime(metric.getUptime())
                        .procTime(metric.getProcTime())
                        .vmem(metric.getVmem())
                        .procCount(metric.getProcCount())
                        .uptimeDiff(metric.getUptimeDiff())
                        .proctimeDiff(metric.getProctimeDiff())
                        .bytesReadDiff(metric.getBytesReadDiff())
                        .bytesWrittenDiff(metric.getBytesWrittenDiff())
                        .build()
                )
                .collect(Collectors.toList());
    }
}
