/*
 * Declares MapStruct conversions from the group-to-role entity and from the LDAP group service DTO
 * into UI DTOs, built as a Spring bean with constructor injection. ReportingPolicy.ERROR makes any
 * unmapped target property fail the build.
 */
package io.arenadata.adcc.ui.domains.user.mapper;

import io.arenadata.adcc.ui.common.mapper.MapperHelper;
import io.arenadata.adcc.ui.domains.user.dao.entity.LdapGroupWithRoleEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.LdapGroupMapUIDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.LdapGroupUIDto;
import io.arenadata.adcc.ui.domains.user.service.dto.LdapGroupDto;

import org.mapstruct.InjectionStrategy;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.ReportingPolicy;

@Mapper(componentModel = "spring", uses = MapperHelper.class, unmappedTargetPolicy = ReportingPolicy.ERROR,
    injectionStrategy = InjectionStrategy.CONSTRUCTOR)
public interface LdapGroupMapper {

    /**
     * roleName is read from the nested role entity; the other fields map by matching names.
     */
    @Mapping(target = "roleName", source = "input.role.roleName")
    LdapGroupMapUIDto toLdapGroupMapUIDto(LdapGroupWithRoleEntity input);

    /**
     * An LDAP server's group as the UI lists it; the UUID becomes its string form.
     */
    LdapGroupUIDto toLdapGroupUIDto(LdapGroupDto input);
}
