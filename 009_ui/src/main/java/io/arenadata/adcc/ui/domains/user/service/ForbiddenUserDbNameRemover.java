package io.arenadata.adcc.ui.domains.user.service;

/**
 * Cleanup keyed by the integer cluster id alone, with no acting user.
 */
public interface ForbiddenUserDbNameRemover {
    /**
     * Remove all forbidden db names with given cluster Id
     * @param clusterId to identity parameter
     */
    void removeByClusterId(int clusterId);
}
