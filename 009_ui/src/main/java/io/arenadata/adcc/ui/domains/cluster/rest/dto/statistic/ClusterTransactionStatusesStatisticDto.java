/*
 * Pairs a StatisticRange with two Integer collections. Lombok generates the accessors, equality,
 * toString and both constructors.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic;

import io.arenadata.adcc.ui.domains.cluster.service.dto.StatisticRange;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Collection;

/**
 * The all-args constructor follows declaration order: range, activeTxn, then blockedTxn.
 * Reordering the fields reorders the constructor parameters.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ClusterTransactionStatusesStatisticDto {
    private StatisticRange range;
    private Collection<Integer> activeTxn;
    private Collection<Integer> blockedTxn;
}
