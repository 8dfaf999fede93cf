/*
 * Bundles a collection of per-segment system metrics with a needRefresh flag in one read-only
 * object, built through the all-arguments constructor.
 */
package io.arenadata.adcc.ui.domains.transaction.rest.dto;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class TransactionSegmentSystemMetricsRefreshableUIDto {
    private final Collection<TransactionSegmentSystemMetricsUIDto> segmentSystemMetricsDtoCollection;
    private final boolean needRefresh;
}
