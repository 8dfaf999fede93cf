/*
 * Declares a factory that turns job-history search criteria into a predicate provider typed on
 * QueryEntityWithMetrics.
 */
package io.arenadata.adcc.ui.domains.job.factory;

import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.domains.job.rest.dto.history.JobHistoryCriteriaDto;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryEntityWithMetrics;

public interface JobHistoryCriteriaPredicateFactory {

    PredicateProvider<QueryEntityWithMetrics> create(JobHistoryCriteriaDto criteriaDto);

}
