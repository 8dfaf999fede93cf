package io.arenadata.adcc.ui.domains.job.service;

import io.arenadata.adcc.ui.domains.job.rest.dto.history.JobHistoryCriteriaDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.history.JobHistoryUIDto;

import java.util.Collection;

public interface JobHistoryService {

    /**
     * Returns the job history rows that match the given criteria.
     */
    Collection<JobHistoryUIDto> get(JobHistoryCriteriaDto criteria);

    /**
     * Returns how many job history rows match the given criteria, over all pages.
     */
    long count(JobHistoryCriteriaDto criteria);
}
