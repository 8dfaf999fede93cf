/*
 * Immutable id-and-name pair: the fields are final, so Lombok generates getters but no setters,
 * and the all-arguments constructor is the only one.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ShortInfoClusterUIDto {
    @Schema(description = "Cluster id")
    private final int id;
    @Schema(description = "Cluster name")
    private final String name;
}
