package io.arenadata.adcc.ui.domains.user.service;

public interface SystemUserService {
    /**
     * Role and origin are passed as plain strings, not as entities.
     */
    void registerSystemUser(String username, String password, String role, String origin);
}
