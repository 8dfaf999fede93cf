/*
 * Declares read access to job history rows: a filtered, paged listing, an unpaged count under the
 * same filters, and the latest recorded end time of one job.
 */
package io.arenadata.adcc.ui.domains.job.dao;

import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.domains.job.dao.entity.JobHistoryEntity;

import java.util.Collection;

public interface JobHistoryDao {

    Collection<JobHistoryEntity> getHistory(
            TableCriteriaDto tableCriteriaDto,
            PredicateProvider<JobHistoryEntity> predicateProvider
    );

    /**
     * Counts the rows the provider's filters match, without paging.
     */
    long getCount(PredicateProvider<JobHistoryEntity> predicateProvider);

    /**
     * The shown implementation returns epoch milliseconds of the newest non-null end date, or null
     * when the job has none.
     */
    Long getLastExecutionTimeForJob(String jobName);
}
