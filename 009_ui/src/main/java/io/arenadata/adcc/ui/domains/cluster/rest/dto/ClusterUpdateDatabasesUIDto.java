/*
 * Carries the database names sent to update a cluster. @NotNull rejects a missing list, but an
 * empty list still passes validation.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Collection;

import lombok.Data;

@Data
public class ClusterUpdateDatabasesUIDto {
    @NotNull
    @Schema(type = "array", description = "List databases name in the cluster", required = true)
    private Collection<String> databases;
}
