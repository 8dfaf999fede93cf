/*
 * Maps the cluster table for JPA and declares the named queries run against it: one loads the
 * default cluster, and two bulk-update the archived flag and the topology of one id. Bulk JPQL
 * updates bypass the persistence context, so a ClusterEntity already loaded in the same context
 * keeps its old archived or topology value until it is refreshed.
 */
package io.arenadata.adcc.ui.domains.cluster.dao.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.util.Collection;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;

/**
 * A monitored cluster. The id is not generated: ClusterDaoImpl derives it from the cluster name.
 * The database rows are written by ClusterDaoImpl itself, so the collection is the inverse side
 * (keyed by the rows' cluster id) and only reads them.
 */
@Getter
@Setter
@Entity
@Table(name = "cluster")
@NamedQuery(name = "Cluster.getDefault", query = "SELECT e FROM ClusterEntity e WHERE e.isDefault = true")
@NamedQuery(name = "Cluster.setArchive", query = "UPDATE ClusterEntity e SET e.archived = :archived WHERE e.id = :id")
@NamedQuery(name = "Cluster.setTopology", query = "UPDATE ClusterEntity e SET e.topology = :topology WHERE e.id = :id")
public class ClusterEntity {
    /**
     * A plain int with no generator, so an unset id is 0 rather than null, and the value must be
     * assigned before the entity is persisted.
     */
    @Id
    private int id;

    @Column(name = "cluster_name")
    private String clusterName;

    @Column(name = "jdbc_url")
    private String jdbcUrl;

    private String username;

    @Column(name = "encrypted_password")
    private String encryptedPassword;

    private boolean archived;

    /**
     * Cluster.getDefault returns every row with this flag set, so a caller that expects one
     * default relies on at most one row having it.
     */
    @Column(name = "is_default")
    private boolean isDefault;

    /**
     * JSON array of {segmentId, hostname}, as ClusterServiceImpl writes it.
     */
    @JdbcTypeCode(SqlTypes.JSON)
    private String topology;

    /**
     * Nullable Integer, unlike the AdbVersion enum in ClusterDaoDto, so a row without a version
     * loads as null.
     */
    private Integer version;

    /**
     * Eager fetching loads the database rows with every cluster, including each result of
     * Cluster.getDefault, so no open session is needed to read them later.
     */
    @OneToMany(fetch = FetchType.EAGER, mappedBy = "clusterId")
    private Collection<ClusterDatabaseEntity> databases;
}
