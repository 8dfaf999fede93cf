/*
 * Turns user and role entities into DTOs through the DTO builders, copying the fields one by one,
 * and returns null for a null entity.
 */
package io.arenadata.adcc.ui.domains.user.mapper;

import io.arenadata.adcc.ui.domains.user.dao.entity.RoleEntity;
import io.arenadata.adcc.ui.domains.user.dao.entity.UserEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.RoleDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.UserDto;

import org.springframework.stereotype.Component;

@Component
public class UserMapperImpl implements UserMapper {

    @Override
    public UserDto toUserDto(UserEntity entity) {
        // Null in, null out, so callers must cope with a null DTO.
        if ( entity == null ) {
            return null;
        }

        UserDto.UserDtoBuilder userDto = UserDto.builder();

        // A null role id is skipped and leaves the builder's 0.
        if ( entity.getRoleId() != null ) {
            userDto.roleId( entity.getRoleId() );
        }
        userDto.username( entity.getUsername() );
        // Username, status and change date pass through unchecked, nulls included, unlike the role
        // id above.
        userDto.statusChangeDate( entity.getStatusChangeDate() );
        userDto.status( entity.getStatus() );

        return userDto.build();
    }

    @Override
    public RoleDto toRoleDto(RoleEntity entity) {
        if ( entity == null ) {
            return null;
        }

        RoleDto.RoleDtoBuilder roleDto = RoleDto.builder();

        // Role id and name are copied with no null check.
        roleDto.roleId( entity.getRoleId() );
        roleDto.roleName( entity.getRoleName() );

        return roleDto.build();
    }
}
