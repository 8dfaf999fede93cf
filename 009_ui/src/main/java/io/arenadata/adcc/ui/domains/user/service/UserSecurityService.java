/*
 * Declares credential checks that yield a user's roles as an Optional, and password changes.
 */
package io.arenadata.adcc.ui.domains.user.service;

import java.util.Collection;
import java.util.Optional;

public interface UserSecurityService {
    Optional<Collection<String>> getRoles(String username, String password);
    void updatePassword(String username, String oldPassword, String newPassword);
}
