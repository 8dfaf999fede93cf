/*
 * A response body that pairs a collection of per-group monitoring snapshots with the time they
 * were last refreshed. Lombok generates the accessors, equality and toString.
 */
package io.arenadata.adcc.ui.resourcegroups;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Collection;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.validation.annotation.Validated;

@Getter
@Setter
@Validated
@ToString
@EqualsAndHashCode
@Schema(title = "Resource groups", description = "Information about resource group resources.")
public class ClusterResourceGroupsUiDto {

    @Valid
    @Schema(description = "Resource group info.")
    private Collection<MonitorResourceGroupDto> resourceGroups;

    /**
     * The schema documents this as a timestamp string although the field is a boxed Long. The
     * no-argument constructor leaves it null.
     */
    @Schema(
            type = "string",
            format = "timestamp",
            description = "Last resource group update time"
    )
    private Long lastUpdateTime;

    public ClusterResourceGroupsUiDto() {
    }

    public ClusterResourceGroupsUiDto(final Collection<MonitorResourceGroupDto> resourceGroups,
                                      final Long lastUpdateTime) {
        this.resourceGroups = resourceGroups;
        this.lastUpdateTime = lastUpdateTime;
    }
}
