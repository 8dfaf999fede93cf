/*
 * Value object built either from a ClusterDto or from an id and database names alone; Lombok
 * supplies only getters, equality and the three-argument constructor.
 */
package io.arenadata.adcc.ui.domains.cluster.service.dto;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * A cluster id with a set of its database names; the name is filled only where the caller knows
 * it. Kept in sets, so equality covers every field.
 */
@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class ClusterDatabasesDto {
    private final Integer id;
    private final String name;
    private final Collection<String> databases;

    /**
     * Leaves name null, so it is not equal to an otherwise identical instance that has a name.
     */
    public ClusterDatabasesDto(final Integer id, final Collection<String> databases) {
        this(id, null, databases);
    }

    public static ClusterDatabasesDto fromClusterDto(final ClusterDto clusterDto) {
        return new ClusterDatabasesDto(clusterDto.getId(), clusterDto.getName(), clusterDto.getDatabases());
    }
}
