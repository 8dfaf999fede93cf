/*
 * Request body for updating a user's password and role, filled through the generated setters.
 * Neither field has @NotNull, so whether null is accepted rests on the custom constraints. The
 * schema's REQUIRED mark on password only affects the generated API documentation.
 */
package io.arenadata.adcc.ui.domains.user.rest.dto;

import io.arenadata.adcc.ui.domains.user.validator.RoleValidator;
import io.arenadata.adcc.ui.domains.user.validator.UserPasswordValidator;
import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class UpdateRequestUserDto {
    @Schema(
            requiredMode = Schema.RequiredMode.REQUIRED,
            description = "Password of the user being updated. " +
                    "The password must not contain spaces and be of length according to the security settings")
    @UserPasswordValidator
    private String password;

    @Schema(
            requiredMode = Schema.RequiredMode.NOT_REQUIRED,
            description = "RoleId of the user being updated")
    @RoleValidator
    private Integer roleId;
}
