/*
 * Composite key class. Lombok @Data supplies the value-based equals and hashCode that JPA needs to
 * match keys, and the no-argument constructor lets JPA create it.
 */
package io.arenadata.adcc.ui.domains.cluster.dao.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Key of ClusterDatabaseEntity: the cluster and one database name.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ClusterDatabaseId implements Serializable {
    private Integer clusterId;
    private String database;
}
