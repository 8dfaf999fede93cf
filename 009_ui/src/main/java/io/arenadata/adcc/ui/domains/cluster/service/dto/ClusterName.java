/*
 * Immutable cluster identity that plugs into code typed on IdentifiableName.
 */
package io.arenadata.adcc.ui.domains.cluster.service.dto;

import io.arenadata.adcc.ui.domains.cluster.rest.dto.IdentifiableName;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A cluster as the UI names it: id, name and version.
 */
@Data
@AllArgsConstructor
public class ClusterName implements IdentifiableName<Integer> {
    private final int id;
    private final String name;
    private final Integer version;

    /**
     * Written by hand because the interface returns Integer: Lombok then skips its own int getter,
     * and the field is boxed here.
     */
    @Override
    public Integer getId() {
        return id;
    }
}
