/*
 * Converts export counters between an ExportCounterDto and a flat string map of instance metadata.
 * Each counter is stored under a key of the form "export.counters.<suffix>". getExportCounterDto
 * reads the map into a DTO, and getInstanceMetadata writes a DTO out under the same fifteen
 * suffixes. A map written by the second method can therefore be read back by the first to recover
 * the counts. Both methods are static and share only PREFIX.
 */
package io.arenadata.adcc.common.mapper;

import io.arenadata.adcc.common.dto.ExportCounterDto;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ExportCounterMapper {
    /**
     * Both methods prepend this to every suffix. Changing it in one place changes the keys for
     * reading and writing together.
     */
    private static final String PREFIX = "export.counters.";

    /**
     * For each of the fifteen keys, a missing key or a null value becomes 0, and any other value
     * is parsed with Integer.valueOf. For example, "export.counters.query" mapped to "12" gives
     * 12. A value such as "abc" or " 12" throws NumberFormatException, and a null map throws
     * NullPointerException on the first get.
     */
    public static ExportCounterDto getExportCounterDto(Map<String, String> instanceMetadataMap) {
        // The values go to the constructor by position, in the same key order that
        // getInstanceMetadata writes them. Reordering an argument would put a count into the wrong
        // DTO field.
        return new ExportCounterDto(
                //get counters from metadata
                Optional.ofNullable(instanceMetadataMap.get(PREFIX + "query")).map(Integer::valueOf).orElse(0),
                Optional.ofNullable(instanceMetadataMap.get(PREFIX + "query_error")).map(Integer::valueOf).orElse(0),
                Optional.ofNullable(instanceMetadataMap.get(PREFIX + "cluster_query_metric")).map(Integer::valueOf).orElse(0),
                Optional.ofNullable(instanceMetadataMap.get(PREFIX + "transaction")).map(Integer::valueOf).orElse(0),
                Optional.ofNullable(instanceMetadataMap.get(PREFIX + "resgroup_config_audit")).map(Integer::valueOf).orElse(0),
                Optional.ofNullable(instanceMetadataMap.get(PREFIX + "resgroup_status")).map(Integer::valueOf).orElse(0),
                Optional.ofNullable(instanceMetadataMap.get(PREFIX + "resgroup_status_per_segment")).map(Integer::valueOf).orElse(0),
                Optional.ofNullable(instanceMetadataMap.get(PREFIX + "resgroup_status_per_host")).map(Integer::valueOf).orElse(0),
                Optional.ofNullable(instanceMetadataMap.get(PREFIX + "audit_auth")).map(Integer::valueOf).orElse(0),
                Optional.ofNullable(instanceMetadataMap.get(PREFIX + "audit_auth_adb")).map(Integer::valueOf).orElse(0),
                Optional.ofNullable(instanceMetadataMap.get(PREFIX + "audit_operation")).map(Integer::valueOf).orElse(0),
                Optional.ofNullable(instanceMetadataMap.get(PREFIX + "cluster")).map(Integer::valueOf).orElse(0),
                Optional.ofNullable(instanceMetadataMap.get(PREFIX + "session")).map(Integer::valueOf).orElse(0),
                Optional.ofNullable(instanceMetadataMap.get(PREFIX + "relation_statistic")).map(Integer::valueOf).orElse(0),
                Optional.ofNullable(instanceMetadataMap.get(PREFIX + "wait")).map(Integer::valueOf).orElse(0)
        );
    }

    /**
     * Builds a new HashMap that always holds all fifteen keys. Some suffixes do not follow the
     * getter names: "cluster_query_metric" comes from getQueryClusterSystemMetrics and "cluster"
     * from getClusterCount.
     */
    public static Map<String, String> getInstanceMetadata(ExportCounterDto dto) {
        // A fresh map is built on each call, so the caller can change it without affecting other
        // results.
        Map<String, String> result = new HashMap<>();
        result.put(PREFIX + "query", String.valueOf(dto.getQuery()));
        result.put(PREFIX + "query_error", String.valueOf(dto.getQueryError()));
        result.put(PREFIX + "cluster_query_metric", String.valueOf(dto.getQueryClusterSystemMetrics()));
        result.put(PREFIX + "transaction", String.valueOf(dto.getTransaction()));
        result.put(PREFIX + "resgroup_config_audit", String.valueOf(dto.getResgroupConfigAudit()));
        result.put(PREFIX + "resgroup_status", String.valueOf(dto.getResgroupStatus()));
        result.put(PREFIX + "resgroup_status_per_segment", String.valueOf(dto.getResgroupStatusPerSegment()));
        result.put(PREFIX + "resgroup_status_per_host", String.valueOf(dto.getResgroupStatusPerHost()));
        result.put(PREFIX + "audit_auth", String.valueOf(dto.getAuditAuth()));
        result.put(PREFIX + "audit_auth_adb", String.valueOf(dto.getAuditAuthAdb()));
        result.put(PREFIX + "audit_operation", String.valueOf(dto.getAuditOperation()));
        result.put(PREFIX + "cluster", String.valueOf(dto.getClusterCount()));
        result.put(PREFIX + "session", String.valueOf(dto.getSession()));
        result.put(PREFIX + "relation_statistic", String.valueOf(dto.getRelationStatistic()));
        result.put(PREFIX + "wait", String.valueOf(dto.getWaitEvent()));
        return result;
    }
}
