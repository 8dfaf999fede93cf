/*
 * Declares lookup of jobs by monitoring criteria, listing of job names and checking of cron
 * expressions, plus two status strings shared through the interface.
 */
package io.arenadata.adcc.ui.domains.job.service;

import io.arenadata.adcc.ui.domains.job.rest.dto.monitoring.JobMonitoringCriteriaDto;
import io.arenadata.adcc.ui.domains.job.service.dto.JobDto;

import java.util.Collection;
import java.util.Optional;

public interface JobService {

    String SUCCESS_STATUS = "SUCCESS";

    String ERROR_STATUS = "ERROR";

    Collection<JobDto> get(JobMonitoringCriteriaDto criteria);

    Collection<String> getNames();

    Optional<String> validateCronExpression(final String cronExpression);
}
