/*
 * Body of a mapping update. The group is passed separately as a UUID, and
 * AdminServiceImpl.updateLdapGroupMap checks that the mapping exists before handing this on.
 */
package io.arenadata.adcc.ui.domains.user.rest.dto.ldap;

import io.arenadata.adcc.ui.domains.user.validator.RoleValidator;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Request body that binds an LDAP group to another role.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class UpdateLdapGroupMapUIDto {
    @NotNull
    @RoleValidator
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED, description = "RoleId from the ADCC")
    private Integer roleId;
}
