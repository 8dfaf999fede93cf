/*
 * Query parameters for the queueing-commands endpoint, bound onto a no-args instance. Paging and
 * the other table fields come from TableCriteriaDto, and callSuper makes equals and hashCode
 * include them. Filters left out of the request stay null.
 */
package io.arenadata.adcc.ui.resourcegroups.commands;

import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Collection;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Filters of the commands queueing in a resource group. The sort column is checked against the
 * cluster version by the controller.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ResourceGroupQueueingCommandsCriteriaDto extends TableCriteriaDto {
    /**
     * allowableValues only documents the choices in OpenAPI and does not reject any other string
     * at binding time.
     */
    @Parameter(description = "Column name for sorting by",
            schema = @Schema(allowableValues = {"database", "sessionId", "pid", "username", "queueingDuration"}))
    private String sortColumn;

    @Parameter(description = "Database name filter")
    private String database;

    /**
     * Declared as Integer rather than int, so an omitted parameter binds as null instead of 0; pid
     * follows the same rule.
     */
    @Parameter(description = "Session id")
    private Integer sessionId;

    @Parameter(description = "Process id")
    private Integer pid;

    @Parameter(description = "Username filter")
    private String username;

    @Parameter(description = "Command text filter")
    private String command;

    /**
     * The tags arrive here as raw strings, while the result DTO holds them as a key-value map.
     */
    @Parameter(description = "Tags, each \"key\" or \"key: value\"")
    private Collection<String> tags;
}
