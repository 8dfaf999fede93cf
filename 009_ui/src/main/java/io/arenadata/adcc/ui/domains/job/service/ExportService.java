package io.arenadata.adcc.ui.domains.job.service;

import io.arenadata.adcc.ui.domains.job.rest.dto.ExportJobInfoUIDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.ExportPolicyUIDto;

import java.util.Collection;

/**
 * Export management services
 */
public interface ExportService {

    /**
     * Retrieve actual export job definitions
     *
     * @return export job definitions
     */
    ExportJobInfoUIDto getPolicy();

    /**
     * Setup new export job definitions
     *
     * @param policy new export job definitions
     */
    void setPolicy(ExportPolicyUIDto policy);

    /**
     * Disable active export job
     */
    void disable();

    /**
     * Starts database initialization scripts execution if needed.
     */
    void migration();

    /**
     * Associate existing export job with list of Database names
     *
     * @param exportType export job type
     * @param databases  list of database names
     */
    void setExportDatabases(int exportType, Collection<String> databases);
}
