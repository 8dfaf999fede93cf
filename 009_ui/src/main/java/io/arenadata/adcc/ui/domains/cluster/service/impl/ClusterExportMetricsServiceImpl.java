/*
 * Read-only lookup of clusters for metric export, in either of two ways. A list call turns filter
 * criteria into a predicate and queries the DAO with both the criteria and the predicate. A
 * single-cluster call looks a cluster up by id. Each entity found is converted to the extended UI
 * view by the injected transformer.
 */
package io.arenadata.adcc.ui.domains.cluster.service.impl;

import io.arenadata.adcc.ui.common.exception.ResourceNotFoundException;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.common.transformer.Transformer;
import io.arenadata.adcc.ui.domains.cluster.dao.ClusterDao;
import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterEntity;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterConnectionExtendedCriteriaDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterConnectionExtendedUIDto;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterExportMetricsService;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ClusterExportMetricsServiceImpl implements ClusterExportMetricsService {
    private final ClusterDao clusterDao;
    private final CriteriaPredicateFactory<ClusterConnectionExtendedCriteriaDto, ClusterEntity> predicateFactory;
    private final Transformer<ClusterEntity, ClusterConnectionExtendedUIDto> connectionExtendedUIDtoTransformer;

    @Override
    public Collection<ClusterConnectionExtendedUIDto> getClusters(ClusterConnectionExtendedCriteriaDto criteriaDto) {
        // The criteria go to the DAO together with the predicate built from them. An empty DAO
        // result yields an empty list, and the returned list cannot be modified.
        return clusterDao.get(criteriaDto, predicateFactory.create(criteriaDto)).stream()
            .map(connectionExtendedUIDtoTransformer::transform)
            .collect(Collectors.toUnmodifiableList());
    }

    @Override
    public ClusterConnectionExtendedUIDto getCluster(int clusterId) {
        // A null entity from the DAO becomes an empty Optional, and so does a null from the
        // transformer. Either case throws ResourceNotFoundException, for example "Cluster with id
        // 7 doesn't exist".
        return Optional.ofNullable(clusterDao.get(clusterId))
            .map(connectionExtendedUIDtoTransformer::transform)
            .orElseThrow(() -> new ResourceNotFoundException(String.format("Cluster with id %s doesn't exist", clusterId)));
    }
}
