/*
 * Immutable service-layer counterpart of ForbiddenUserDbNameUIDto, built with both fields at once,
 * holding ClusterDatabasesDto entries instead of UI DTOs.
 */
package io.arenadata.adcc.ui.domains.user.service.dto;

import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDatabasesDto;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A user and, per cluster, the databases that user may not see.
 */
@Getter
@AllArgsConstructor
public class ForbiddenUserDbNameDto {
    private final String username;
    private final Collection<ClusterDatabasesDto> clusters;
}
