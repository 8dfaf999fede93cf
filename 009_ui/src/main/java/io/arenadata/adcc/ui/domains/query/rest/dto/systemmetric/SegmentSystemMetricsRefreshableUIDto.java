/*
 * Pairs per-segment metric rows with a needRefresh flag so both are returned in one response. The
 * collection is stored by reference and exposed only through getters.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric;

import java.util.Collection;

import lombok.Getter;

@Getter
public class SegmentSystemMetricsRefreshableUIDto {
    private final Collection<SegmentSystemMetricsUIDto> segmentSystemMetricsDtoCollection;
    private final boolean needRefresh;

    public SegmentSystemMetricsRefreshableUIDto(final Collection<SegmentSystemMetricsUIDto> segmentSystemMetricsDtoCollection, final boolean needRefresh) {
        this.segmentSystemMetricsDtoCollection = segmentSystemMetricsDtoCollection;
        this.needRefresh = needRefresh;
    }
}
