package io.arenadata.adcc.ui.v7.resourcegroups.dto;

import io.arenadata.adcc.ui.resourcegroups.dto.ResourceGroupQueueingCommandDto;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Version 7 clusters report no queueing duration, so this adds nothing to the base command.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@Schema(description = "Information about a command, queueing for the resource group.")
public class ResourceGroupQueueingCommandV7Dto extends ResourceGroupQueueingCommandDto {
}
