/*
 * Holds node-type statistics over a StatisticRange as three Integer collections: broadcast motion,
 * redistribute motion and dynamic sequential scan. Lombok supplies the accessors and an all-args
 * constructor only, with no no-args constructor.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic;

import io.arenadata.adcc.ui.domains.cluster.service.dto.StatisticRange;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.Collection;
import java.util.List;

@Data
@AllArgsConstructor
public class NodeTypeStatisticDto {

    private StatisticRange range;
    private Collection<Integer> broadcastMotion;
    private Collection<Integer> redistributeMotion;
    private Collection<Integer> dynamicSeqScan;

    /**
     * Builds a result whose three collections are empty List.of() instances, which are immutable,
     * so callers that try to add to them get an UnsupportedOperationException.
     */
    public static NodeTypeStatisticDto getEmptyStatistic(StatisticRange statisticRange) {
        return new NodeTypeStatisticDto(statisticRange, List.of(), List.of(), List.of());
    }
}
