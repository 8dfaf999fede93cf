/*
 * Declares how exported cluster connection views are obtained: either a collection matching a
 * ClusterConnectionExtendedCriteriaDto, or a single view looked up by its numeric cluster id.
 */
package io.arenadata.adcc.ui.domains.cluster.service;

import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterConnectionExtendedCriteriaDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterConnectionExtendedUIDto;

import java.util.Collection;

public interface ClusterExportMetricsService {

    Collection<ClusterConnectionExtendedUIDto> getClusters(ClusterConnectionExtendedCriteriaDto clusterCriteria);

    ClusterConnectionExtendedUIDto getCluster(int clusterId);

}
