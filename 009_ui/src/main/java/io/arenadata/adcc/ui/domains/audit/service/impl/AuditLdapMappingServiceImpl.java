/*
 * Writes audit records for mappings between LDAP groups and user roles. Create, update and delete
 * resolve readable names, taking the group name from LdapService and role names from AdminDao.
 * They record those names as diffs through the inherited AuditService.create, using the group id
 * as the audited object name. Actualize takes precomputed per-group results and writes either one
 * record per result or, on failure, a single summary record.
 */
package io.arenadata.adcc.ui.domains.audit.service.impl;

import io.arenadata.adcc.common.enums.audit.operation.AuditObjectOperation;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationResult;
import io.arenadata.adcc.ui.domains.audit.dao.AuditOperationDao;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditDiffDto;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;
import io.arenadata.adcc.ui.domains.audit.provider.AuditObjectOperationProvider;
import io.arenadata.adcc.ui.domains.audit.service.AuditLdapMappingService;
import io.arenadata.adcc.ui.domains.audit.service.dto.AuditLdapMappingDto;
import io.arenadata.adcc.ui.domains.user.dao.AdminDao;
import io.arenadata.adcc.ui.domains.user.dao.entity.LdapGroupEntity;
import io.arenadata.adcc.ui.domains.user.dao.entity.RoleEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.CreateLdapGroupMapUIDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.LdapCriteriaDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.UpdateLdapGroupMapUIDto;
import io.arenadata.adcc.ui.domains.user.service.LdapService;
import io.arenadata.adcc.ui.domains.user.service.dto.LdapGroupDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The two-argument create here overloads the inherited four-argument create; the four-argument
 * calls inside the lambdas resolve to the base method.
 */
public class AuditLdapMappingServiceImpl extends AuditService implements AuditLdapMappingService {
    private static final Logger log = LoggerFactory.getLogger(AuditLdapMappingServiceImpl.class);

    private final AdminDao adminDao;
    private final LdapService ldapService;

    public AuditLdapMappingServiceImpl(
            final AuditOperationDao auditOperationDao,
            final AuditObjectOperationProvider objectOperationProvider,
            final AdminDao adminDao,
            final LdapService ldapService
    ) {
        super(auditOperationDao, objectOperationProvider);
        this.adminDao = adminDao;
        this.ldapService = ldapService;
    }

    @Override
    public void create(final AuditInfoDto auditInfoDto, final CreateLdapGroupMapUIDto dto) {
        // Takes the first group returned for the id; if the lookup returns no groups, orElseThrow
        // raises NoSuchElementException and no record is written.
        final String groupName = ldapService.getGroups(LdapCriteriaDto.builder().groupId(dto.getGroupId()).build()).stream()
                .map(LdapGroupDto::getGroupName)
                .findFirst()
                .orElseThrow();

        // When the role is missing or has no name, the optional is empty and the creation goes
        // unrecorded; otherwise the old values are null because the mapping is new.
        Optional.ofNullable(adminDao.getRole(dto.getRoleId()))
                .map(RoleEntity::getRoleName)
                .ifPresent(roleName -> create(
                        auditInfoDto,
                        dto.getGroupId(),
                        AuditObjectOperation.LDAP_MAPPING_CREATE,
                        List.of(
                                new AuditDiffDto(AuditOperationFields.LDAP_GROUP_NAME, null, groupName),
                                new AuditDiffDto(AuditOperationFields.USER_ROLE, null, roleName)
                        )
                ));
    }

    @Override
    public void update(
            final AuditInfoDto auditInfoDto,
            final LdapGroupEntity entity,
            final UpdateLdapGroupMapUIDto dto
    ) {
        // Only a role change is audited. The inequality check also keeps Set.of valid, since
        // Set.of throws on duplicate elements; two distinct ids give a two-entry set.
        if (!entity.getRoleId().equals(dto.getRoleId())) {
            // Both names are fetched in one call; an id absent from the returned map makes that
            // side of the diff null.
            final Map<Integer, String> roleNames = adminDao.getRoleNames(Set.of(entity.getRoleId(), dto.getRoleId()));

            create(
                    auditInfoDto,
                    entity.getGroupId().toString(),
                    AuditObjectOperation.LDAP_MAPPING_UPDATE,
                    List.of(
                            new AuditDiffDto(AuditOperationFields.USER_ROLE, roleNames.get(entity.getRoleId()), roleNames.get(dto.getRoleId()))
                    )
            );
        }
    }

    @Override
    public void delete(final AuditInfoDto auditInfoDto, final LdapGroupEntity entity) {
        // Mirrors create: the deletion is recorded with the old group and role names and null new
        // values, and is skipped when the role cannot be resolved.
        Optional.ofNullable(adminDao.getRole(entity.getRoleId()))
                .map(RoleEntity::getRoleName)
                .ifPresent(roleName -> create(
                        auditInfoDto,
                        entity.getGroupId().toString(),
                        AuditObjectOperation.LDAP_MAPPING_DELETE,
                        List.of(
                                new AuditDiffDto(AuditOperationFields.LDAP_GROUP_NAME, entity.getGroupName(), null),
                                new AuditDiffDto(AuditOperationFields.USER_ROLE, roleName, null)
                        )
                ));
    }

    @Override
    public void actualize(final AuditInfoDto auditInfoDto, final Collection<AuditLdapMappingDto> result) {
        // On success each result becomes its own record, carrying that result's operation, group
        // id and single diff; an empty collection writes nothing. Any other result writes one
        // record whose object name is the enum constant's name and whose diff list is empty.
        if (auditInfoDto.getResult() == AuditOperationResult.SUCCESS) {
            result.forEach(
                    dto -> create(
                            auditInfoDto,
                            dto.getUpdatedGroupId(),
                            dto.getAuditObjectOperation(),
                            List.of(dto.getAuditDiffDto())
                    )
            );
        } else {
            create(
                    auditInfoDto,
                    AuditObjectOperation.LDAP_MAPPING_ACTUALIZE.name(),
                    AuditObjectOperation.LDAP_MAPPING_ACTUALIZE,
                    List.of()
            );
        }
    }
}
