/*
 * Pairs a StatisticRange with a collection of Double values. Lombok generates the accessors,
 * equality, toString and both constructors.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic;

import io.arenadata.adcc.ui.domains.cluster.service.dto.StatisticRange;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Collection;

/**
 * The all-args constructor follows field order: range first, then hostCpuStatistics.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class HostCpuStatisticDto {
    private StatisticRange range;
    private Collection<Double> hostCpuStatistics;
}
