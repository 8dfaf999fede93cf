/*
 * Pairs a database name with whether its metrics are exported; Lombok supplies accessors and both
 * constructors.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DatabaseUIDto {
    @Schema(description = "Database name", example = "postgres")
    private String database;
    /**
     * Primitive, so an absent value reads as false, never null.
     */
    @Schema(description = "Metrics of the database are exported")
    private boolean exportMetricsEnabled;
}
