/*
 * Declares MapStruct conversions into the service-level security configuration DTO, either from
 * the stored entity or from a UI DTO plus a separately supplied type.
 */
package io.arenadata.adcc.ui.domains.user.mapper;

import io.arenadata.adcc.ui.domains.user.dao.entity.SecurityConfEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.SecurityConfigUIDto;
import io.arenadata.adcc.ui.domains.user.service.dto.SecurityConfigDto;

import org.mapstruct.InjectionStrategy;
import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

@Mapper(componentModel = "spring", unmappedTargetPolicy = ReportingPolicy.ERROR,
    injectionStrategy = InjectionStrategy.CONSTRUCTOR)
public interface SecurityConfigMapper {
    SecurityConfigDto toSecurityConfigDto(SecurityConfEntity sce);
    /**
     * The type comes from the first argument rather than from the UI DTO.
     */
    SecurityConfigDto toSecurityConfigDto(String type, SecurityConfigUIDto sce);
}
