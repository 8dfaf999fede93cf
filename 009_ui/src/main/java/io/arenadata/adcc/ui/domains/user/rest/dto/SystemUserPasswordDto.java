/*
 * Request body for changing the system user password. newPassword must be non-null and pass the
 * password constraint, while oldPassword carries no constraint and may be absent.
 */
package io.arenadata.adcc.ui.domains.user.rest.dto;

import io.arenadata.adcc.ui.domains.user.validator.UserPasswordValidator;
import io.swagger.v3.oas.annotations.media.Schema;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import jakarta.validation.constraints.NotNull;

@AllArgsConstructor
@NoArgsConstructor
@Getter
public class SystemUserPasswordDto {
    @Schema(description = "Old password")
    private String oldPassword;

    @NotNull
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED, description = "System user password")
    @UserPasswordValidator
    private String newPassword;
}
