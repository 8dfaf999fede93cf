/*
 * Per-group response bean that carries four query counter series beside the group id. Lombok's
 * @Data supplies accessors, equals, hashCode and toString, and there is both a no-args and an
 * all-args constructor.
 */
package io.arenadata.adcc.ui.resourcegroups.metrics;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResourceGroupCounters {
    /**
     * Held as a long, the same type as the group id in ResourceGroupMetrics.
     */
    private long groupId;
    @Schema(description = "The number of queries currently executing in the resource group")
    private Collection<Integer> runningQueries;
    @Schema(description = "The number of currently queued queries for the resource group")
    private Collection<Integer> queueingQueries;
    @Schema(description = "The total number of queued queries for the resource group since the Database cluster was last started, excluding the num_queueing")
    private Collection<Long> queuedQueries;
    @Schema(description = "The total time any query was queued since the Database cluster was last started (in seconds)")
    private Collection<Long> executedQueries;
}
