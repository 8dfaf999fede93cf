package io.arenadata.adcc.ui.domains.user.dao;

import io.arenadata.adcc.ui.domains.user.dao.entity.SystemUserEntity;

import java.util.Collection;
import java.util.Optional;

public interface SystemUserDao {

    /**
     * Empty when no user matches this name and password.
     */
    Optional<SystemUserEntity> get(String username, String password);

    SystemUserEntity createUser(String roleName, String username, String password, Collection<String> privileges);

    boolean updatePassword(String username, String password, String passwordChanged);
}
