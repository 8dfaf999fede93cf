/*
 * Carries a self-service password change: the caller's username, the current password and the new
 * one. All three must be non-null when Bean Validation runs, and only the new password also passes
 * the custom password constraint.
 */
package io.arenadata.adcc.ui.domains.user.rest.dto;

import io.arenadata.adcc.ui.domains.user.validator.UserPasswordValidator;
import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Getter;

import jakarta.validation.constraints.NotNull;

/**
 * A local user's own password change. The user names himself here, because a user who must change
 * the password cannot log in before.
 */
@Getter
public class ChangePasswordRequestDto {
    @NotNull
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED, description = "Username used for authentication", example = "admin")
    private String username;

    @NotNull
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED, description = "Current password")
    private String oldPassword;

    /**
     * The custom constraint sits on this field alone, so the old password is not held to the same
     * rules as the new one.
     */
    @NotNull
    @Schema(
            requiredMode = Schema.RequiredMode.REQUIRED,
            description = "New password. " +
                    "The password must not contain spaces and be of length according to the security settings")
    @UserPasswordValidator
    private String newPassword;
}
