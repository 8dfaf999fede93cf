/*
 * Pairs a cluster id with the databases available to that cluster. Both fields are @NotNull, so
 * bean validation rejects a request that lacks either one.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ClusterIdDto {
    @NotNull
    @Schema(description = "Cluster id", required = true, example = "123905213")
    protected Integer id;
    @NotNull
    @Schema(description = "Databases available for the cluster", required = true, example = "[\"postgres\", \"adcc\"]")
    protected Collection<String> databases;
}
