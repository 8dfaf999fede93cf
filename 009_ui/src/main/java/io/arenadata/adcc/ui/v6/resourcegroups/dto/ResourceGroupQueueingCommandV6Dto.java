/*
 * Version 6 queueing-command entry that adds how long the command has waited in the queue.
 * Equality and hashing include the base command fields.
 */
package io.arenadata.adcc.ui.v6.resourcegroups.dto;

import io.arenadata.adcc.ui.resourcegroups.dto.ResourceGroupQueueingCommandDto;
import io.swagger.v3.oas.annotations.media.Schema;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "Information about a command, queueing for the resource group.")
public class ResourceGroupQueueingCommandV6Dto extends ResourceGroupQueueingCommandDto {
    /**
     * Fractional seconds, so 1500 ms of waiting reads as 1.5.
     */
    @Schema(description = "Duration of queueing in seconds")
    private double queueingDuration;
}
