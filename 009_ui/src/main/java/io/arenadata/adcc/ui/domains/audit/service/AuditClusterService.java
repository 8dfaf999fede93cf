/*
 * Declares the audit hooks for cluster changes. Each method takes the AuditInfoDto of the acting
 * request plus the data of the change. Most update-style methods receive the cluster as it was
 * before alongside the requested new state, so an implementation can record both sides of the
 * change.
 */
package io.arenadata.adcc.ui.domains.audit.service;

import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterCreateUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterUpdateDatabasesUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterUpdateUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.DatabaseConnectionUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.FetchAndCreateClusterUIDto;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDto;

import java.util.Collection;
import java.util.Map;

public interface AuditClusterService {

    void create(AuditInfoDto auditInfo, ClusterCreateUIDto clusterCreate);

    void update(AuditInfoDto auditInfo, ClusterDto before, ClusterUpdateUIDto clusterUpdate);

    void updateDatabases(AuditInfoDto auditInfo, ClusterDto before, ClusterUpdateDatabasesUIDto clusterUpdate);

    void delete(AuditInfoDto auditInfo, ClusterDto cluster);

    /**
     * Receives the collection of clusters together with the id of the cluster being recreated and
     * the fetched data it is recreated from.
     */
    void recreateCluster(AuditInfoDto auditInfo,
        Collection<ClusterDto> clusters,
        Integer clusterId,
        FetchAndCreateClusterUIDto afterRecreateCluster);

    /**
     * Gets the old cluster and the new connection settings, not a new cluster object.
     */
    void updateJdbcUrl(AuditInfoDto auditInfo, ClusterDto before, DatabaseConnectionUIDto afterDbConnection);

    void setDefault(AuditInfoDto auditInfo, ClusterDto before, ClusterDto defaultCluster);

    /**
     * A single method records both archiving and unarchiving, chosen by the archive flag.
     */
    void setArchive(AuditInfoDto auditInfo, ClusterDto cluster, boolean archive);

    /**
     * GUC changes arrive as whole maps of values by name, the new values first.
     */
    void setGuc(AuditInfoDto auditInfo, Map<String, String> newGucValuesByName,
                Map<String, String> oldGucValuesByName, String clusterName);
}
