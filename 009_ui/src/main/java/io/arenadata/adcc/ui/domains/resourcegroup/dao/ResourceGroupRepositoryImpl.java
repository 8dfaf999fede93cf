/*
 * Runs the resource group command search as a criteria query with a fixed result cap.
 * Transformers.criteriaDto turns the entity class, the predicate provider and the table criteria
 * into one search request, and CriteriaSearchExecutor executes it.
 */
package io.arenadata.adcc.ui.domains.resourcegroup.dao;

import io.arenadata.adcc.querydb.search.CriteriaSearchExecutor;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.common.utils.Transformers;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryEntity;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;

@Repository
public class ResourceGroupRepositoryImpl implements ResourceGroupRepository {
    private final CriteriaSearchExecutor searchExecutor;
    /**
     * From config.pagination.resource-group-commands-limit, defaulting to 10 when the property is
     * absent.
     */
    private final int limit;

    public ResourceGroupRepositoryImpl(
        CriteriaSearchExecutor searchExecutor,
        @Value("${config.pagination.resource-group-commands-limit:10}") int limit
    ) {
        this.searchExecutor = searchExecutor;
        this.limit = limit;
    }

    @Override
    public Collection<QueryEntity> getResourceGroupCommands(
        TableCriteriaDto tableCriteriaDto,
        PredicateProvider<QueryEntity> predicateProvider
    ) {
        // The same configured limit goes with every call, whatever the table criteria contain.
        return searchExecutor.execute(
            Transformers.criteriaDto(QueryEntity.class, predicateProvider, tableCriteriaDto)
            , limit
        );
    }
}
