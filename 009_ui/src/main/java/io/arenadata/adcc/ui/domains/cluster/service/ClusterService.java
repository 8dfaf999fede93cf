/*
 * Declares the operations on registered clusters. These cover lookup by name, by id or as the
 * default; creation with an initial database list; update, removal and archiving; and connection
 * changes. They also cover reads of databases, version, resource groups, hosts and GUC settings.
 * Most methods address a cluster by its int id, while getByName and updateConnectionByName use the
 * cluster name. Of the mutators, only remove reports an outcome, as a boolean.
 */
package io.arenadata.adcc.ui.domains.cluster.service;

import io.arenadata.adcc.adb.cluster.ClusterGucDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.DatabaseConnectionUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.FetchAndCreateClusterUIDto;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDto;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterName;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterRequestDto;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterUpdateConnectionDto;

import java.util.Collection;
import java.util.Map;

public interface ClusterService {

    Collection<ClusterDto> get();

    ClusterDto getByName(String name);

    /**
     * Unlike the other id parameters, this one is a boxed Integer, so callers can pass null at
     * compile time.
     */
    ClusterDto getById(Integer id);

    void create(ClusterRequestDto clusterRequest, Collection<String> databases);

    void update(int clusterId, ClusterRequestDto clusterRequest);

    boolean remove(int clusterId);

    /**
     * Takes replacement connection details along with the cluster id, unlike getDatabases, which
     * receives only the id.
     */
    Collection<String> fetchDatabases(
        int clusterId,
        ClusterUpdateConnectionDto dto
    );

    Collection<String> getDatabases(int clusterId);

    String getVersion(int clusterId);

    void fetchAndCreate(FetchAndCreateClusterUIDto fetchAndCreateClusterUIDto);

    void updateConnectionByName(String clusterName, DatabaseConnectionUIDto newConnectionData);

    Collection<String> getResourceGroups(int clusterId);

    ClusterName getClusterNameById(int clusterId);

    Collection<String> getClusterHosts(int clusterId);

    void setDefault(int clusterId);

    ClusterDto getDefault();

    void setArchived(int clusterId, boolean archived);

    Collection<ClusterGucDto> getClusterGucs(int id);

    void setClusterGucs(int id, Map<String, String> gucs);

    void updateDatabases(int clusterId, Collection<String> databases);

}
