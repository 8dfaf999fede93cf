/*
 * One group's filled metric series, as returned by a handler's getMetrics for a single resource
 * group.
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
public class ResourceGroupMetrics {
    private long groupId;

    @Schema(description = "The number of queries currently executing in the resource group")
    private Collection<Number> metrics;
}
