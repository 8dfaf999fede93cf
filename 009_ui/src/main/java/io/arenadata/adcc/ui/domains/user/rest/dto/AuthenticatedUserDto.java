/*
 * Immutable response body naming the authenticated user and the authority strings granted to them;
 * the generated constructor takes authorities first, then username.
 */
package io.arenadata.adcc.ui.domains.user.rest.dto;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.Collection;

@Getter
@AllArgsConstructor
public class AuthenticatedUserDto {
    @Schema(description = "Authorities authenticated user")
    private final Collection<String> authorities;
    @Schema(description = "Username used for authentication", example = "admin")
    private final String username;
}
