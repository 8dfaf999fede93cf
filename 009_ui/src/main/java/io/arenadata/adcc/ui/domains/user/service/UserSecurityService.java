package io.arenadata.adcc.ui.domains.user.service;

import java.util.Collection;
import java.util.Optional;

public interface UserSecurityService {
    /**
     * An empty Optional is distinct from an empty collection of roles.
     */
    Optional<Collection<String>> getRoles(String projectName, String dbName);
    void updatePassword(String username, String oldPassword, String newPassword);
}
