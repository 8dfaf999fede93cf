/*
 * A row of the resource-group command list sent to the UI. Lombok generates the accessors, equals
 * and both constructors, and the Schema annotations describe the fields in the OpenAPI document.
 */
package io.arenadata.adcc.ui.resourcegroups.commands;

import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.swagger.v3.oas.annotations.media.Schema;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "A command (query) running in a resource group")
public class ResourceGroupCommandUIDto {
    /**
     * The all-args constructor takes the fields in declaration order, id through sqlId, so
     * reordering them changes its signature for every caller.
     */
    @Schema(description = "Query id")
    private Long id;
    @Schema(description = "Query label")
    private String label;
    @Schema(description = "Query text")
    private String queryText;
    @Schema(description = "Query status")
    private QueryStatus status;
    @Schema(description = "Planner")
    private String planner;
    @Schema(description = "Submit time")
    private Timestamp submitted;
    @Schema(description = "Non unique identifier that will be the same for common sql queries")
    private String sqlId;
}
