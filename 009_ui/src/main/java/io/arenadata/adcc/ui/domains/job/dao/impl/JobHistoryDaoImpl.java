/*
 * Reads job history through JPA. Listing is delegated to the shared criteria search executor,
 * while counting and the last-run lookup build their own queries on the entity manager. The same
 * predicate provider can drive both getHistory and getCount, so a page and its total reflect the
 * same filters.
 */
package io.arenadata.adcc.ui.domains.job.dao.impl;

import io.arenadata.adcc.querydb.search.CriteriaSearchExecutor;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.common.utils.Transformers;
import io.arenadata.adcc.ui.domains.job.dao.JobHistoryDao;
import io.arenadata.adcc.ui.domains.job.dao.entity.JobHistoryEntity;

import jakarta.persistence.EntityManager;
import jakarta.persistence.NoResultException;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.Collection;
import java.util.Date;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Repository;

@Repository
@Slf4j
public class JobHistoryDaoImpl implements JobHistoryDao {

    private final CriteriaSearchExecutor searchExecutor;
    private final EntityManager entityManager;


    @Override
    public Collection<JobHistoryEntity> getHistory(
            final TableCriteriaDto tableCriteriaDto,
            final PredicateProvider<JobHistoryEntity> predicateProvider
    ) {
        // Packs the entity class, the provider and the table criteria with
        // Transformers.criteriaDto, then lets the search executor run the resulting query.
        return searchExecutor.execute(Transformers.criteriaDto(JobHistoryEntity.class, predicateProvider, tableCriteriaDto));
    }

    @Override
    public long getCount(final PredicateProvider<JobHistoryEntity> predicateProvider) {
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        CriteriaQuery<Long> criteria = criteriaBuilder.createQuery(Long.class);
        Root<JobHistoryEntity> root = criteria.from(JobHistoryEntity.class);
        // Uses the same provider predicates as the listing so the total matches it; an empty
        // predicate list leaves the count unrestricted, counting all rows.
        criteria.select(criteriaBuilder.count(root))
                .where(predicateProvider.getPredicates(criteriaBuilder, root).toArray(new Predicate[0]));
        return entityManager.createQuery(criteria).getSingleResult();
    }

    @Override
    public Long getLastExecutionTimeForJob(String jobName) {
        try {
            TypedQuery<Date> query = entityManager
                    .createQuery("select jh.endDate from JobHistoryEntity jh " +
                            "where jh.jobName = :jobName and jh.endDate is not null " +
                            "order by jh.endDate desc", Date.class);
            query.setParameter("jobName", jobName);
            // With descending order, a limit of one yields only the latest end date, so
            // getSingleResult sees at most one row and throws only when none match.
            query.setMaxResults(1);
            Date result = query.getSingleResult();
            // Converts to epoch milliseconds.
            return result.getTime();
        } catch (NoResultException e) {
            // Reached when the job has no row with a non-null end date, including when it has only
            // unfinished runs.
            return null;
        }
    }


    public JobHistoryDaoImpl(final CriteriaSearchExecutor searchExecutor, final EntityManager entityManager) {
        this.searchExecutor = searchExecutor;
        this.entityManager = entityManager;
    }

}
