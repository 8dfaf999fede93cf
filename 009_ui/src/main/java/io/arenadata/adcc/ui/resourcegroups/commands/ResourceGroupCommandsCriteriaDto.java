/*
 * Carries the filter and sort parameters for listing the commands of one resource group. It
 * extends the shared table criteria with a query text match, a command id, a set of active
 * statuses and a SQL identifier. The statuses and the sort column are each checked by their own
 * validator annotation, and the Swagger annotations document every parameter.
 */
package io.arenadata.adcc.ui.resourcegroups.commands;

import io.arenadata.adcc.common.enums.columns.rg.ResourceGroupCommandsColumn;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.domains.query.validator.QueryMonitorStatusesValidator;
import io.arenadata.adcc.ui.domains.resourcegroup.validator.ResourceGroupCommandsSortColumnValidator;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ResourceGroupCommandsCriteriaDto extends TableCriteriaDto {

    @Parameter(description = "Query text in command", example = "SELECT * FROM query where id = 1")
    private String text;

    @Parameter(description = "Command id", example = "1668682642-8-2-123905213")
    private String commandId;

    @Parameter(
        description = "Statuses of active commands (query) for monitoring on resource group detail page",
        schema = @Schema(allowableValues = {"BLOCKED", "RUNNING", "QUEUED", "CANCELLING"})
    )
    @QueryMonitorStatusesValidator
    private Set<String> statuses;

    @Schema(description = "Non unique identifier that will be the same" +
        " for common sql queries (inluding essential to the query parts)")
    private Long sqlId;

    @Parameter(description = "Column name for sorting by", schema = @Schema(type = "string", implementation = ResourceGroupCommandsColumn.class))
    @ResourceGroupCommandsSortColumnValidator
    private String sortColumn;
}
