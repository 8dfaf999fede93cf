package io.arenadata.adcc.scheduler.resourcegroups;

import java.time.LocalDateTime;

/**
 * Entry point for exporting resource group statistics; archived clusters are skipped.
 */
public interface ResourceGroupService {
    /**
     * Export resource groups statistics from non-archived clusters
     * @param dateTime export timestamp, truncated to seconds
     */
    void exportDataFromClusters(LocalDateTime dateTime);
}
