/*
 * Creates or updates the password of a system user identified by username and cluster name. The
 * first call for a pair creates the user with the fixed authority list below and no old-password
 * check. Any later call must supply an old password that matches the stored hash, and the password
 * is written only when the new one differs.
 */
package io.arenadata.adcc.ui.domains.user.service.impl;

import io.arenadata.adcc.ui.domains.user.dao.SystemUserDao;
import io.arenadata.adcc.ui.domains.user.dao.entity.SystemUserEntity;
import io.arenadata.adcc.ui.domains.user.service.SystemUserService;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

@Service
public class SystemUserServiceImpl implements SystemUserService {
    /**
     * These four authority names are granted to every newly created system user.
     */
    protected static final String SYSTEM_API_CLUSTERS = "system_api_clusters";
    protected static final String MANAGE_ADBM = "manage_adbm";
    protected static final String MANAGE_SETTINGS = "manage_settings";

    protected static final String ADD_AUDIT = "add_audit";

    private final SystemUserDao systemUserDao;
    private final PasswordEncoder passwordEncoder;

    @Override
    public void registerSystemUser(String username, String clusterName, String oldPassword, String newPassword) {
        Optional<SystemUserEntity> systemUser = systemUserDao.get(username, clusterName);
        if (systemUser.isEmpty()) {
            // On first registration oldPassword is ignored and newPassword is passed to the DAO as
            // given.
            systemUserDao.createUser(username, clusterName, newPassword,
                    List.of(SYSTEM_API_CLUSTERS, MANAGE_ADBM, MANAGE_SETTINGS, ADD_AUDIT));
        } else {
            SystemUserEntity systemUserEntity = systemUser.get();
            // A null or empty old password is rejected the same way as a mismatching one, before
            // the encoder is called.
            if (StringUtils.isEmpty(oldPassword) || !passwordEncoder.matches(oldPassword, systemUserEntity.getPassword())) {
                throw new BadCredentialsException("Bad credentials");
            }
            // The submitted raw strings are compared, so resending the current password skips the
            // DAO write.
            if (!oldPassword.equals(newPassword)){
                systemUserDao.updatePassword(username, clusterName, newPassword);
            }
        }
    }

    public SystemUserServiceImpl(final SystemUserDao systemUserDao,
                                 final PasswordEncoder passwordEncoder) {
        this.systemUserDao = systemUserDao;
        this.passwordEncoder = passwordEncoder;
    }
}
