/*
 * Restricts query searches to the clusters and databases the logged-in user may see. create reads
 * the user's authorities. With ROLE_VIEW_SOME_QUERIES, the requested clusters are cut down to the
 * databases that ForbiddenUserDbNameService allows. Otherwise it uses the requested clusters, or
 * every cluster from ClusterService, and adds a username filter when ROLE_VIEW_ALL_QUERIES is
 * absent. Both paths reduce the selection to a map from cluster id to database names, reject an
 * empty map, and turn the map into one OR of per-cluster predicates.
 */
package io.arenadata.adcc.ui.domains.cluster.factory.impl;

import io.arenadata.adcc.common.exception.NotAllowedMissingPredicatesException;
import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterEntity;
import io.arenadata.adcc.ui.domains.cluster.factory.ClusterPredicateFactory;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterIdDto;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDto;
import io.arenadata.adcc.ui.domains.user.service.ForbiddenUserDbNameService;

import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.Path;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ClusterPredicateFactoryImpl implements ClusterPredicateFactory {

    private final ForbiddenUserDbNameService forbiddenUserDbNameService;
    private final ClusterService clusterService;

    @Override
    public Collection<Predicate> create(UserDetails loggedUser,
                                        CriteriaBuilder criteriaBuilder,
                                        Root<?> root,
                                        Collection<ClusterIdDto> clustersFromCriteria) {
        List<Predicate> predicates = new ArrayList<>();

        // Role names are later compared with equalsIgnoreCase, so the letter case of an authority
        // does not matter.
        List<String> authoritiesFromUserDetails = Utils.getAuthoritiesFromUserDetails(loggedUser);

        // ROLE_VIEW_SOME_QUERIES is tested first, so it takes precedence even when the user also
        // holds ROLE_VIEW_ALL_QUERIES, and this branch never adds a username filter.
        if (authoritiesFromUserDetails.stream().anyMatch(v -> "ROLE_VIEW_SOME_QUERIES".equalsIgnoreCase(v))) {
            // A requested cluster is dropped if its database list is empty or its id is not a key
            // here. Example: allowed {1:[a,b]} and requested [{1:[b,c]}, {2:[a]}] give {1:[b]}. A
            // null request falls back to the whole allowed map, and a repeated cluster id in the
            // request makes Collectors.toMap throw IllegalStateException.
            Map<Integer, Collection<String>> allowedDbNamesByUsername = forbiddenUserDbNameService
                    .getAllowedDbNamesByUsername(loggedUser.getUsername());

            // Requested clusters are narrowed to the databases this user is allowed to see
            Map<Integer, Collection<String>> clusters = Optional.ofNullable(clustersFromCriteria)
                    .map(clusterUIDtos -> clusterUIDtos.stream()
                            .filter(clusterUIDto -> !clusterUIDto.getDatabases().isEmpty()
                                    && allowedDbNamesByUsername.containsKey(clusterUIDto.getId())
                            )
                            .collect(Collectors.toMap(ClusterIdDto::getId,
                                    clusterIdDto -> filterAllowedDbNames(allowedDbNamesByUsername, clusterIdDto)
                            ))
                    ).orElse(allowedDbNamesByUsername);

            // An empty map throws NotAllowedMissingPredicatesException before any predicate is
            // built. This happens, for example, when every requested cluster is filtered out or
            // nothing is allowed for the user.
            ifIsEmpty(clusters);

            predicates.add(getClusterPredicate(criteriaBuilder, root, clusters));
        } else {
            // A non-null request is used as sent, databases included. Only a null request falls
            // back to every cluster. Because orElse evaluates its argument eagerly,
            // clusterService.get() runs even when a request is given.
            Map<Integer, Collection<String>> clusters = Optional.ofNullable(clustersFromCriteria)
                    .map(clusterUIDtos -> clusterUIDtos.stream()
                            .collect(Collectors.toMap(ClusterIdDto::getId, ClusterIdDto::getDatabases))
                    )
                    .orElse(clusterService.get().stream()
                            .collect(Collectors.toMap(ClusterDto::getId, ClusterDto::getDatabases))
                    );

            // The same empty-map rule as the restricted branch applies, so an empty request list
            // throws here too.
            ifIsEmpty(clusters);

            predicates.add(getClusterPredicate(criteriaBuilder, root, clusters));

            // Without ROLE_VIEW_ALL_QUERIES only the user's own queries are visible
            if (authoritiesFromUserDetails.stream().noneMatch(v -> "ROLE_VIEW_ALL_QUERIES".equalsIgnoreCase(v))) {
                predicates.add(criteriaBuilder.equal(root.get("username"), loggedUser.getUsername()));
            }
        }

        return predicates;
    }

    /**
     * Keeps the requested database names that appear in the allowed collection for the same
     * cluster id, in request order. The caller must have checked that the id is a key in the map.
     */
    private Collection<String> filterAllowedDbNames(Map<Integer, Collection<String>> allowedDbNamesByUsername,
                                                    ClusterIdDto clusterUIDto) {
        Collection<String> allowedDbNames = allowedDbNamesByUsername.get(clusterUIDto.getId());
        return clusterUIDto.getDatabases()
                .stream()
                .filter(allowedDbNames::contains)
                .collect(Collectors.toList());
    }

    /**
     * Stops the search when no cluster remains, so no query is issued without a cluster
     * restriction.
     */
    private void ifIsEmpty(Map<Integer, Collection<String>> clusters) {
        if (clusters.isEmpty()) {
            throw new NotAllowedMissingPredicatesException();
        }
    }

    /**
     * Each map entry becomes "cluster id = key AND database IN values", and the entries are joined
     * with OR. Example: {1:[a], 2:[b,c]} gives (cluster = 1 and database in (a)) or (cluster = 2
     * and database in (b,c)).
     */
    private Predicate getClusterPredicate(CriteriaBuilder criteriaBuilder,
                                          Root<?> root,
                                          Map<Integer, Collection<String>> clusters) {
        // Query groups map the cluster as an association, which compares by its id.
        Path<Object> clusterPath = root.get("cluster");
        // When the root's cluster attribute is a ClusterEntity, its id is compared. Otherwise the
        // attribute itself is treated as the id value.
        Path<Object> clusterId = ClusterEntity.class.equals(clusterPath.getJavaType()) ? clusterPath.get("id") : clusterPath;
        List<Predicate> clusterPredicates = clusters.entrySet()
                .stream()
                .map(cluster -> criteriaBuilder.and(
                        criteriaBuilder.equal(clusterId, cluster.getKey()),
                        root.get("database").in(cluster.getValue())
                ))
                .collect(Collectors.toList());

        // A single entry is returned without an OR wrapper. For several entries, toArray allocates
        // a correctly sized array despite the length-1 hint.
        if (clusterPredicates.size() == 1) {
            return clusterPredicates.get(0);
        } else {
            return criteriaBuilder.or(clusterPredicates.toArray(new Predicate[1]));
        }
    }
}
