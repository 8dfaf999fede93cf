/*
 * Request body naming a cluster and the connection used to reach it; validating it also validates
 * the nested connection's url and username constraints.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A cluster to create with all databases the connection finds, or to update when the name exists.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FetchAndCreateClusterUIDto {
    @NotBlank
    @Schema(description = "Cluster name", requiredMode = Schema.RequiredMode.REQUIRED, example = "adb")
    private String name;

    @NotNull
    @Valid
    @Schema(description = "Connection to the cluster", requiredMode = Schema.RequiredMode.REQUIRED)
    private DatabaseConnectionUIDto connection;
}
