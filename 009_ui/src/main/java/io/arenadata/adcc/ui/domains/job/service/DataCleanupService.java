package io.arenadata.adcc.ui.domains.job.service;

import io.arenadata.adcc.ui.domains.job.rest.dto.CleanupJobInfoUIDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.QueryTimePolicyUIDto;

/**
 * Data cleanup management services
 */
public interface DataCleanupService {

    /**
     * Retrieve actual query persistence time
     *
     * @return query persistence time settings
     */
    CleanupJobInfoUIDto getPolicy();

    /**
     * Enable/disable data cleanup job, update data retention time
     *
     * @param policy job state & data retention time
     */
    void setPolicy(QueryTimePolicyUIDto policy);

    /**
     * Disable data cleanup job
     */
    void disable();
}
