/*
 * Declares the MapStruct mapping from user and role entities to their DTOs. Generation produces a
 * Spring bean injected by constructor and treats any DTO property left without a source as an
 * error.
 */
package io.arenadata.adcc.ui.domains.user.mapper;

import io.arenadata.adcc.ui.domains.user.dao.entity.RoleEntity;
import io.arenadata.adcc.ui.domains.user.dao.entity.UserEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.RoleDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.UserDto;

import org.mapstruct.InjectionStrategy;
import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

/**
 * The entity-to-DTO functions that AdminService's generic readers and createUser take.
 */
@Mapper(componentModel = "spring", unmappedTargetPolicy = ReportingPolicy.ERROR,
    injectionStrategy = InjectionStrategy.CONSTRUCTOR)
public interface UserMapper {

    UserDto toUserDto(UserEntity entity);

    RoleDto toRoleDto(RoleEntity entity);
}
