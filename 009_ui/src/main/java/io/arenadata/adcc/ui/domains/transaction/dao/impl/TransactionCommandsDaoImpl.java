/*
 * Loads the commands that belong to a transaction as QueryEntity rows. The caller's table criteria
 * and predicate provider are turned into a search description by Transformers.criteriaDto and run
 * through the shared criteria executor, with a configured row limit.
 */
package io.arenadata.adcc.ui.domains.transaction.dao.impl;

import io.arenadata.adcc.querydb.search.CriteriaSearchExecutor;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.common.utils.Transformers;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryEntity;
import io.arenadata.adcc.ui.domains.transaction.dao.TransactionCommandsDao;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;

@Repository
public class TransactionCommandsDaoImpl implements TransactionCommandsDao {

    private final CriteriaSearchExecutor searchExecutor;
    /**
     * Read from config.pagination.transaction-commands-limit at construction and passed to every
     * execute call as the limit argument.
     */
    private final int defaultLimit;

    public TransactionCommandsDaoImpl(CriteriaSearchExecutor searchExecutor,
                                      @Value("${config.pagination.transaction-commands-limit}") final int defaultLimit) {
        this.searchExecutor = searchExecutor;
        this.defaultLimit = defaultLimit;
    }

    @Override
    public Collection<QueryEntity> getTransactionCommands(TableCriteriaDto tableCriteriaDto, PredicateProvider<QueryEntity> predicateProvider) {
        // The entity class is fixed to QueryEntity here, so the provider's predicates are applied
        // to query rows.
        return searchExecutor.execute(Transformers.criteriaDto(QueryEntity.class, predicateProvider, tableCriteriaDto), defaultLimit);
    }
}
