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
     * Set the list of Database names whose metrics are exported for a cluster
     *
     * @param clusterId  cluster id
     * @param databases  list of database names
     */
    void setExportDatabases(int clusterId, Collection<String> databases);
}
