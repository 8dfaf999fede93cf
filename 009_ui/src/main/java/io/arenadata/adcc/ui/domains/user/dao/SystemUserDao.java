package io.arenadata.adcc.ui.domains.user.dao;

import io.arenadata.adcc.ui.domains.user.dao.entity.SystemUserEntity;

import java.util.Collection;
import java.util.Optional;

public interface SystemUserDao {

    /**
     * Empty when the cluster has no system user with this name.
     */
    Optional<SystemUserEntity> get(String username, String clusterName);

    SystemUserEntity createUser(String username, String clusterName, String password, Collection<String> privileges);

    boolean updatePassword(String username, String clusterName, String password);
}
