package io.arenadata.adcc.ui.domains.user.service;

public interface SystemUserService {
    /**
     * Creates the cluster's system user, or changes its password once the old one matches.
     */
    void registerSystemUser(String username, String clusterName, String oldPassword, String newPassword);
}
