/*
 * Pairs a StatisticRange with three Integer collections. Lombok generates the accessors, equality,
 * toString and both constructors.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic;

import io.arenadata.adcc.ui.domains.cluster.service.dto.StatisticRange;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Collection;

/**
 * The all-args constructor follows declaration order: range, runningCmd, queuedCmd, then
 * blockedCmd. Swapping fields changes which argument lands where.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ClusterQueriesStatusesStatisticDto {
    private StatisticRange range;
    private Collection<Integer> runningCmd;
    private Collection<Integer> queuedCmd;
    private Collection<Integer> blockedCmd;
}
