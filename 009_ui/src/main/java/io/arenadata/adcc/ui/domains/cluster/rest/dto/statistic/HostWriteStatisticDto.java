/*
 * Carries write statistics for a single host: a StatisticRange together with a collection of Long
 * values. Lombok generates the accessors, equals/hashCode, and both an all-args and a no-args
 * constructor.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic;

import io.arenadata.adcc.ui.domains.cluster.service.dto.StatisticRange;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Collection;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class HostWriteStatisticDto {

    private StatisticRange range;
    private Collection<Long> hostWriteStatistics;
}
