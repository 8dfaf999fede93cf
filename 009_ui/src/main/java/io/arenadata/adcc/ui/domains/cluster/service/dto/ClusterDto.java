/*
 * Immutable-by-default description of a cluster, combining its id, name, database names,
 * connection details and version. The archived and default flags are the only mutable state and
 * start as false through the five-argument constructor. Lombok's withX methods return copies
 * through the all-arguments constructor, so they keep both flags.
 */
package io.arenadata.adcc.ui.domains.cluster.service.dto;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.With;

@With
@AllArgsConstructor
@Getter
public class ClusterDto {
    private final int id;
    private final String name;
    private final Collection<String> databases;
    private final ClusterConnectionDto connectionDto;
    private boolean archived;
    private boolean isDefault;
    private final Integer version;

    public ClusterDto(final int id, final String name, final Collection<String> databases,
            final ClusterConnectionDto connectionDto, final Integer version) {
        this.id = id;
        this.name = name;
        this.databases = databases;
        this.connectionDto = connectionDto;
        this.version = version;
    }

    /**
     * A new ClusterName is built on each call from the current id, name and version.
     */
    public ClusterName getClusterName() {
        return new ClusterName(getId(), getName(), getVersion());
    }

    public void setArchived(final boolean archived) {
        this.archived = archived;
    }

    public void setDefault(final boolean aDefault) {
        isDefault = aDefault;
    }
}
