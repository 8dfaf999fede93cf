/*
 * Request body for updating a cluster. archived is primitive, so omitting it sets false.
 * connection is required and, when the body is validated, is checked down to its own constraints.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ClusterUpdateUIDto {
    @Schema(description = "Cluster is archived", example = "false")
    private boolean archived;

    @NotNull
    @Valid
    @Schema(description = "Connection to the cluster", requiredMode = Schema.RequiredMode.REQUIRED)
    private ClusterUpdateConnectionUIDto connection;
}
