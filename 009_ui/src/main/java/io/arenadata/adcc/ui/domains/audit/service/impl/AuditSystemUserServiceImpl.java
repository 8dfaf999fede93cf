/*
 * Writes audit records for creating and updating a system user bound to a cluster. It uses the
 * username as the audited object name and records changed fields as diffs through
 * AuditService.create.
 */
package io.arenadata.adcc.ui.domains.audit.service.impl;

import io.arenadata.adcc.common.enums.audit.operation.AuditObjectOperation;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields;
import io.arenadata.adcc.ui.domains.audit.dao.AuditOperationDao;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditDiffDto;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;
import io.arenadata.adcc.ui.domains.audit.provider.AuditObjectOperationProvider;
import io.arenadata.adcc.ui.domains.audit.service.AuditSystemUserService;
import io.arenadata.adcc.ui.domains.audit.service.dto.UpdateSystemUserDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.SystemUserPasswordDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AuditSystemUserServiceImpl extends AuditService implements AuditSystemUserService {
    public AuditSystemUserServiceImpl(AuditOperationDao auditOperationDao, AuditObjectOperationProvider objectOperationProvider) {
        super(auditOperationDao, objectOperationProvider);
    }

    @Override
    public void create(AuditInfoDto auditInfoDto, String clusterName, String username) {
        // A new user has no previous values, so both diffs carry null as the old value and the
        // given username and cluster as the new values.
        create(auditInfoDto, username, AuditObjectOperation.SYSTEM_USER_CREATE, List.of(
                new AuditDiffDto(AuditOperationFields.SYSTEM_USER_USERNAME, null, username),
                new AuditDiffDto(AuditOperationFields.CLUSTER, null, clusterName)
        ));
    }

    @Override
    public void update(AuditInfoDto auditInfoDto, UpdateSystemUserDto updateSystemUserDto) {
        Collection<AuditDiffDto> diffs = new ArrayList<>();

        // Username and cluster are compared between the stored user and the requested values; the
        // stored values must be non-null for equals.
        if (!updateSystemUserDto.getExistsSystemUser().getUsername().equals(updateSystemUserDto.getUpdatedUserName())) {
            diffs.add(new AuditDiffDto(AuditOperationFields.SYSTEM_USER_USERNAME,
                    updateSystemUserDto.getExistsSystemUser().getUsername(),
                    updateSystemUserDto.getUpdatedUserName()));
        }

        if (!updateSystemUserDto.getExistsSystemUser().getClusterName().equals(updateSystemUserDto.getUpdatedClusterName())) {
            diffs.add(new AuditDiffDto(AuditOperationFields.SYSTEM_USER_CLUSTER,
                    updateSystemUserDto.getExistsSystemUser().getClusterName(),
                    updateSystemUserDto.getUpdatedClusterName()));
        }

        SystemUserPasswordDto passwordDto = updateSystemUserDto.getPasswordDto();

        // A password change is detected by comparing the submitted new and old passwords. It is
        // recorded with empty strings, so neither value is stored.
        if (!passwordDto.getNewPassword().equals(passwordDto.getOldPassword())) {
            diffs.add(new AuditDiffDto(AuditOperationFields.SYSTEM_USER_PASSWORD, "", ""));
        }

        // The record is named after the updated username, so a rename is filed under the new name.
        // Unlike the job services, this method writes the record even when the diff list is empty.
        create(auditInfoDto, updateSystemUserDto.getUpdatedUserName(), AuditObjectOperation.SYSTEM_USER_UPDATE, diffs);
    }
}
