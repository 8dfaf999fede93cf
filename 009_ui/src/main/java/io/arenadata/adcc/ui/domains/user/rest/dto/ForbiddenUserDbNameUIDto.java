/*
 * REST form of one user's forbidden databases grouped per cluster; it mirrors
 * ForbiddenUserDbNameDto but holds ClusterUIDto entries, and can be built empty or with both
 * fields.
 */
package io.arenadata.adcc.ui.domains.user.rest.dto;

import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterUIDto;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A user and, per cluster, the databases that user may not see.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class ForbiddenUserDbNameUIDto {
    @NotNull
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED, description = "Username", example = "user1")
    private String username;

    @NotNull
    @Valid
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED, description = "Clusters with the databases the user may not see")
    private Collection<ClusterUIDto> clusters;
}
