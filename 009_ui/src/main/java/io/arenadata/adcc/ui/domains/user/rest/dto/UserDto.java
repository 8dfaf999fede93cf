/*
 * Immutable user row for responses, built through the generated builder. Because roleId is a
 * primitive int, a builder call that never sets it yields 0 rather than null, which falls outside
 * the 1 to 4 range the schema describes.
 */
package io.arenadata.adcc.ui.domains.user.rest.dto;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Builder;
import lombok.Getter;

import java.sql.Timestamp;

@Getter
@Builder
public class UserDto {
    @Schema(description = "The ID of the user's role that defines his rights. " +
            "1 - owner role, 2 - administrator role, 3 - advanced user role, 4 - regular user role",
            example = "2")
    private final int roleId;
    @Schema(description = "Username used for authentication", example = "admin")
    private final String username;
    @Schema(description = "Date and time of the last user status change", example = "admin")
    private final Timestamp statusChangeDate;
    @Schema(description = "User status", example = "ACTIVE")
    private final String status;
}
