/*
 * Serves filtered job history to the UI. The list method and the count method both build a
 * predicate from the same criteria through the factory, so both apply the same filter. The list
 * call also passes the criteria object itself to the DAO. Each returned entity is copied into a UI
 * DTO, and the results are collected into an unmodifiable list.
 */
package io.arenadata.adcc.ui.domains.job.service.impl;

import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.domains.job.dao.JobHistoryDao;
import io.arenadata.adcc.ui.domains.job.dao.entity.JobHistoryEntity;
import io.arenadata.adcc.ui.domains.job.rest.dto.history.JobHistoryCriteriaDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.history.JobHistoryUIDto;
import io.arenadata.adcc.ui.domains.job.service.JobHistoryService;

import java.util.Collection;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class JobHistoryServiceImpl implements JobHistoryService {

    private final JobHistoryDao jobHistoryDao;
    private final CriteriaPredicateFactory<JobHistoryCriteriaDto, JobHistoryEntity> predicateFactory;

    @Override
    public Collection<JobHistoryUIDto> get(final JobHistoryCriteriaDto criteriaDto) {
        return jobHistoryDao.getHistory(criteriaDto, predicateFactory.create(criteriaDto))
                .stream()
                .map(this::transform)
                .collect(Collectors.toUnmodifiableList());
    }

    @Override
    public long count(final JobHistoryCriteriaDto criteriaDto) {
        return jobHistoryDao.getCount(predicateFactory.create(criteriaDto));
    }

    /**
     * A field-by-field copy in the UI DTO's constructor order: name, group, host, status, start
     * date, end date, error message.
     */
    private JobHistoryUIDto transform(final JobHistoryEntity input) {
        return new JobHistoryUIDto(input.getJobName(), input.getJobGroup(), input.getHostId(),
                input.getStatus(), input.getStartDate(), input.getEndDate(), input.getErrorMsg());
    }

    public JobHistoryServiceImpl(final JobHistoryDao jobHistoryDao,
            final CriteriaPredicateFactory<JobHistoryCriteriaDto, JobHistoryEntity> predicateFactory) {
        this.jobHistoryDao = jobHistoryDao;
        this.predicateFactory = predicateFactory;
    }
}
