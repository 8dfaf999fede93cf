/*
 * Immutable value object that carries a cluster name, a user name, an existing system user entity
 * and a password payload together. The constructor stores all four references as given, checks
 * none of them for null, and the getters return them unchanged.
 */
package io.arenadata.adcc.ui.domains.audit.service.dto;

import io.arenadata.adcc.ui.domains.user.dao.entity.SystemUserEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.SystemUserPasswordDto;

public class UpdateSystemUserDto {
    private final String updatedClusterName;
    private final String updatedUserName;
    /**
     * The entity and the password object are held by reference, so changes made to them elsewhere
     * after construction show through the getters.
     */
    private final SystemUserEntity existsSystemUser;
    private final SystemUserPasswordDto passwordDto;

    public UpdateSystemUserDto(final String updatedClusterName, final String updatedUserName,
                               final SystemUserEntity existsSystemUser,
                               final SystemUserPasswordDto passwordDto) {
        this.updatedClusterName = updatedClusterName;
        this.updatedUserName = updatedUserName;
        this.existsSystemUser = existsSystemUser;
        this.passwordDto = passwordDto;
    }

    public String getUpdatedClusterName() {
        return updatedClusterName;
    }

    public String getUpdatedUserName() {
        return updatedUserName;
    }

    public SystemUserEntity getExistsSystemUser() {
        return existsSystemUser;
    }

    public SystemUserPasswordDto getPasswordDto() {
        return passwordDto;
    }
}
