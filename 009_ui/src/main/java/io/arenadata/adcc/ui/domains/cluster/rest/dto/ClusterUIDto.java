/*
 * Adds a name to the id and databases kept by ClusterIdDto. The constructor passes those two up,
 * and callSuper makes equality include them, so two instances with the same name but different ids
 * compare unequal.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Collection;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ClusterUIDto extends ClusterIdDto {
    @Schema(description = "Cluster name", example = "adb")
    private String name;

    public ClusterUIDto(final Integer id, final String name, final Collection<String> databases) {
        super(id, databases);
        this.name = name;
    }
}
