/*
 * Response wrapper that holds a cluster's sessions in a single collection field, so the body is an
 * object rather than a bare array.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto.session;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Schema(description = "Sessions of a cluster")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ClusterSessionsUiDto {
    @Schema(description = "Sessions")
    private Collection<ClusterSessionDto> sessions;
}
