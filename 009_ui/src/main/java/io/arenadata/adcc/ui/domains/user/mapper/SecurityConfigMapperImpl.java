/*
 * Converts security configuration data into the service DTO through its builder. The entity
 * version copies all seven settings. The UI version copies the six settings the UI DTO supplies
 * and takes the type from a separate argument. Null input gives null, except that the UI version
 * still builds a DTO when only one of its two arguments is null.
 */
package io.arenadata.adcc.ui.domains.user.mapper;

import io.arenadata.adcc.ui.domains.user.dao.entity.SecurityConfEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.SecurityConfigUIDto;
import io.arenadata.adcc.ui.domains.user.service.dto.SecurityConfigDto;

import org.springframework.stereotype.Component;

@Component
public class SecurityConfigMapperImpl implements SecurityConfigMapper {

    @Override
    public SecurityConfigDto toSecurityConfigDto(SecurityConfEntity sce) {
        if (sce == null) {
            return null;
        }

        SecurityConfigDto.SecurityConfigDtoBuilder securityConfigDto = SecurityConfigDto.builder();

        // Every field is copied unconditionally, so the DTO mirrors the entity field for field.
        securityConfigDto.type(sce.getType());
        securityConfigDto.minPwdLen(sce.getMinPwdLen());
        securityConfigDto.maxPwdLen(sce.getMaxPwdLen());
        securityConfigDto.userBlockTimeMin(sce.getUserBlockTimeMin());
        securityConfigDto.attemptsLimit(sce.getAttemptsLimit());
        securityConfigDto.blockOption(sce.getBlockOption());
        securityConfigDto.userSessionTimeoutMin(sce.getUserSessionTimeoutMin());

        return securityConfigDto.build();
    }

    @Override
    public SecurityConfigDto toSecurityConfigDto(String type, SecurityConfigUIDto sce) {
        // Null is returned only when both arguments are null. With type "X" and a null DTO, the
        // result has type "X" and every other setting at whatever the builder holds by default.
        if (type == null && sce == null) {
            return null;
        }

        SecurityConfigDto.SecurityConfigDtoBuilder securityConfigDto = SecurityConfigDto.builder();

        if (sce != null) {
            // The four limits are set only when non-null, which keeps the builder's defaults
            // otherwise. blockOption and userSessionTimeoutMin are always copied, so a null there
            // replaces any default.
            if (sce.getMinPwdLen() != null) {
                securityConfigDto.minPwdLen(sce.getMinPwdLen());
            }
            if (sce.getMaxPwdLen() != null) {
                securityConfigDto.maxPwdLen(sce.getMaxPwdLen());
            }
            if (sce.getUserBlockTimeMin() != null) {
                securityConfigDto.userBlockTimeMin(sce.getUserBlockTimeMin());
            }
            if (sce.getAttemptsLimit() != null) {
                securityConfigDto.attemptsLimit(sce.getAttemptsLimit());
            }
            securityConfigDto.blockOption(sce.getBlockOption());
            securityConfigDto.userSessionTimeoutMin(sce.getUserSessionTimeoutMin());
        }
        // Type is set outside the null check, so it is applied even when the UI DTO is null.
        securityConfigDto.type(type);

        return securityConfigDto.build();
    }
}
