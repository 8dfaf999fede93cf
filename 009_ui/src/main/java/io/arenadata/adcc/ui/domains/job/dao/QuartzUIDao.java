/*
 * Declares reads over the Quartz scheduler tables: triggers matching monitoring criteria, and the
 * names of stored jobs.
 */
package io.arenadata.adcc.ui.domains.job.dao;

import io.arenadata.adcc.ui.domains.job.dao.dto.QuartzTriggerDaoDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.monitoring.JobMonitoringCriteriaDto;

import java.util.Collection;

public interface QuartzUIDao {

    Collection<QuartzTriggerDaoDto> getTriggers(JobMonitoringCriteriaDto criteriaDto);

    Collection<String> getJobNames();

}
