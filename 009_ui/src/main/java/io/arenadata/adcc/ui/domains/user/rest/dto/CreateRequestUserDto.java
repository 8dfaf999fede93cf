/*
 * Request body for creating a user, filled through the generated setters and then checked by Bean
 * Validation. Username must match a format pattern, password must pass a password constraint, and
 * roleId must be non-null and pass a role constraint. The schema text only documents the API.
 */
package io.arenadata.adcc.ui.domains.user.rest.dto;

import io.arenadata.adcc.ui.domains.user.validator.CheckExistsUserValidator;
import io.arenadata.adcc.ui.domains.user.validator.RoleValidator;
import io.arenadata.adcc.ui.domains.user.validator.UserPasswordValidator;
import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Getter;
import lombok.Setter;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;

@Setter
@Getter
public class CreateRequestUserDto {
    @Schema(
            requiredMode = Schema.RequiredMode.REQUIRED,
            description = "Login of the user being updated. Must meet the following criteria: " +
                    "1. Starts with a letter; " +
                    "2. Cannot end with a dot (.); " +
                    "3. Consists of at least 6 characters and at most 20 characters; " +
                    "4. \u0421an consist of Latin letters of both cases, numbers, dashes (-), underscores (_) and dots (.); " +
                    "5. Does not contain @ sign and spaces.")
    @Pattern(
            regexp = "^([A-Za-z])(?=.{4,18}[^.]$)[^\\s|@|][0-9|A-Za-z|\\-|_|.]+$",
            message = "1. Starts with a letter; " +
                    "2. Cannot end with a dot (.); " +
                    "3. Consists of at least 6 characters and at most 20 characters; " +
                    "4. \u0421an consist of Latin letters of both cases, numbers, dashes (-), underscores (_) and dots (.); " +
                    "5. Does not contain @ sign and spaces."
    )
    @CheckExistsUserValidator
    private String username;

    @Schema(
            requiredMode = Schema.RequiredMode.REQUIRED,
            description = "Password of the user being updated. " +
                    "The password must not contain spaces and be of length according to the security settings")
    @UserPasswordValidator
    private String password;

    @Schema(
            requiredMode = Schema.RequiredMode.REQUIRED,
            description = "RoleId for the new user")
    @NotNull
    @RoleValidator
    private Integer roleId;
}
