/*
 * Request body for registering a cluster. When validated, name must be non-blank and pass
 * CheckExistsClusterValidator, and databases must be present, though it may be empty. connection
 * is checked against its own constraints through the @Valid cascade.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto;

import io.arenadata.adcc.ui.domains.cluster.validator.CheckExistsClusterValidator;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ClusterCreateUIDto {
    @NotBlank
    @CheckExistsClusterValidator
    @Schema(description = "Cluster name", requiredMode = Schema.RequiredMode.REQUIRED, example = "adb")
    private String name;

    @NotNull
    @Schema(type = "array", description = "Databases of the cluster to monitor", requiredMode = Schema.RequiredMode.REQUIRED)
    private Collection<String> databases;

    @NotNull
    @Valid
    @Schema(description = "Connection to the cluster", requiredMode = Schema.RequiredMode.REQUIRED)
    private DatabaseConnectionUIDto connection;
}
