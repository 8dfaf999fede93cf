/*
 * Reads query groups for the UI through JPA. The list method builds a criteria query from table
 * criteria and caller-supplied predicates, and the shared search executor runs it. The details
 * method looks up one group by primary key through the entity manager.
 */
package io.arenadata.adcc.ui.domains.querygroup.dao;

import io.arenadata.adcc.querydb.search.CriteriaDto;
import io.arenadata.adcc.querydb.search.CriteriaSearchExecutor;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.common.utils.Transformers;
import io.arenadata.adcc.ui.domains.querygroup.dao.entity.QueryGroupDetailsEntity;
import io.arenadata.adcc.ui.domains.querygroup.dao.entity.QueryGroupEntity;

import jakarta.persistence.EntityManager;
import jakarta.persistence.criteria.JoinType;

import java.util.Collection;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class QueryGroupDao {
    private final CriteriaSearchExecutor searchExecutor;
    private final EntityManager entityManager;

    public Collection<QueryGroupEntity> getQueryGroups(TableCriteriaDto tableCriteriaDto,
                                                       PredicateProvider<QueryGroupEntity> predicateProvider) {
        // Left-join the cluster so predicates and sorting can reference its attributes
        PredicateProvider<QueryGroupEntity> wrappedProvider = (cb, root) -> {
            root.join("cluster", JoinType.LEFT);
            // The wrapper only adds the join; the caller's predicates are passed back unchanged,
            // so callers need no knowledge of the join.
            return predicateProvider.getPredicates(cb, root);
        };

        // Combines the wrapped provider and the table criteria into one query description for the
        // search executor.
        CriteriaDto<QueryGroupEntity> criteriaDto = Transformers.queryGroupCriteriaDto(
                QueryGroupEntity.class, wrappedProvider, tableCriteriaDto
        );

        return searchExecutor.execute(criteriaDto);
    }

    /**
     * Returns an empty Optional when no row has this primary key, because EntityManager.find
     * returns null in that case; the int is autoboxed to match the id field.
     */
    public Optional<QueryGroupDetailsEntity> getQueryGroupDetails(int groupId) {
        return Optional.ofNullable(entityManager.find(QueryGroupDetailsEntity.class, groupId));
    }
}
