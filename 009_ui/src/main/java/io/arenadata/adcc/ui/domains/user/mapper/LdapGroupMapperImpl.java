/*
 * Converts LDAP group data into UI DTOs. Each method returns null for null input and otherwise
 * copies fields across. The group-to-role entity goes through a constructor, with its role name
 * resolved by a null-guarded helper. The LDAP group DTO goes through a builder instead.
 */
package io.arenadata.adcc.ui.domains.user.mapper;

import io.arenadata.adcc.ui.domains.user.dao.entity.LdapGroupWithRoleEntity;
import io.arenadata.adcc.ui.domains.user.dao.entity.RoleEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.LdapGroupMapUIDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.LdapGroupUIDto;
import io.arenadata.adcc.ui.domains.user.service.dto.LdapGroupDto;

import java.util.UUID;

import org.springframework.stereotype.Component;

@Component
public class LdapGroupMapperImpl implements LdapGroupMapper {

    @Override
    public LdapGroupMapUIDto toLdapGroupMapUIDto(LdapGroupWithRoleEntity input) {
        if (input == null) {
            return null;
        }

        LdapGroupMapUIDto ldapGroupMapUIDto = null;

        String  roleName = null;
        UUID groupId = null;
        String groupName = null;
        Integer roleId = null;

        // An entity whose role is null gets a null roleName rather than an exception. roleId is
        // copied from the entity's own field, so it can still be non-null in that case.
        roleName = inputRoleRoleName(input);
        groupId = input.getGroupId();
        groupName = input.getGroupName();
        roleId = input.getRoleId();

        // The argument order is groupId, groupName, roleId, roleName; groupName and roleName are
        // both String, so swapping them would still compile.
        ldapGroupMapUIDto = new LdapGroupMapUIDto(groupId, groupName, roleId, roleName);

        return ldapGroupMapUIDto;
    }

    @Override
    public LdapGroupUIDto toLdapGroupUIDto(LdapGroupDto input) {
        if (input == null) {
            return null;
        }

        LdapGroupUIDto.LdapGroupUIDtoBuilder ldapGroupUIDto = LdapGroupUIDto.builder();

        // toString gives the standard 36-character hyphenated UUID form; a null id leaves groupId
        // unset on the builder.
        if (input.getGroupId() != null) {
            ldapGroupUIDto.groupId(input.getGroupId().toString());
        }
        ldapGroupUIDto.groupName(input.getGroupName());

        return ldapGroupUIDto.build();
    }

    /**
     * Walks from input to role to roleName, returning null at the first missing link.
     */
    private String inputRoleRoleName(LdapGroupWithRoleEntity ldapGroupWithRoleEntity) {
        if (ldapGroupWithRoleEntity == null) {
            return null;
        }
        RoleEntity role = ldapGroupWithRoleEntity.getRole();
        if (role == null) {
            return null;
        }
        String roleName = role.getRoleName();
        if (roleName == null) {
            return null;
        }
        return roleName;
    }
}
