/*
 * Immutable result of one query export pass: the exported query dto plus three counters. Two
 * results can be combined, so several passes add up into one.
 */
package io.arenadata.adcc.scheduler.service.dto.export;

import io.arenadata.adcc.querydb.query.export.ExportQueryDto;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class ExportQueryResultDto {
    private final ExportQueryDto dto;
    private final int queryCount;
    private final int queryErrorCount;
    private final int queryClusterMetricCount;

    /**
     * Counters add as plain ints and wrap on overflow; the query dto is combined by its own merge.
     */
    public ExportQueryResultDto merge(ExportQueryResultDto another) {
        return new ExportQueryResultDto(
                dto.merge(another.dto),
                queryCount + another.queryCount,
                queryErrorCount + another.queryErrorCount,
                queryClusterMetricCount + another.queryClusterMetricCount
        );
    }
}
