/*
 * Loads the queries run in a resource group as QueryEntity rows, filtered by a predicate provider
 * and shaped by table criteria.
 */
package io.arenadata.adcc.ui.domains.resourcegroup.dao;

import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryEntity;

import java.util.Collection;

public interface ResourceGroupRepository {
    Collection<QueryEntity> getResourceGroupCommands(
        TableCriteriaDto tableCriteriaDto,
        PredicateProvider<QueryEntity> predicateProvider);
}
