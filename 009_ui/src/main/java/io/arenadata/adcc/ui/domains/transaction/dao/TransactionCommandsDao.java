/*
 * Reads the query commands run inside transactions as QueryEntity rows, filtered by table criteria
 * plus a predicate provider that adds search conditions.
 */
package io.arenadata.adcc.ui.domains.transaction.dao;

import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryEntity;

import java.util.Collection;

public interface TransactionCommandsDao {
    Collection<QueryEntity> getTransactionCommands(
            TableCriteriaDto tableCriteriaDto,
            PredicateProvider<QueryEntity> predicateProvider);
}
