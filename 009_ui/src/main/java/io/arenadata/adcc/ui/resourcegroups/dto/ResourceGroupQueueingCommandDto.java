/*
 * One queued command as sent to the UI, with subclasses per cluster version. @Data gives
 * accessors, equals and hashCode over these fields.
 */
package io.arenadata.adcc.ui.resourcegroups.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Schema(description = "Information about a command, queueing for the resource group.")
public class ResourceGroupQueueingCommandDto {
    @Schema(description = "Database name")
    private String database;
    /**
     * Primitive int, so an unset session id or pid reads as 0 rather than null.
     */
    @Schema(description = "Session id")
    private int sessionId;
    @Schema(description = "Process id")
    private int pid;
    @Schema(description = "Username")
    private String username;
    @Schema(description = "Command text")
    private String command;
    @Schema(description = "Tags")
    private Map<String, String> tags;
}
