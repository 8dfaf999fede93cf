/*
 * Connection part of a cluster update, extending the create-time connection with a flag. The flag
 * is primitive, so a body that omits it reads as false, meaning the password is left unchanged;
 * equality also counts the inherited connection fields.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Connection data of an update; the password is taken only when passwordChanged is set.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ClusterUpdateConnectionUIDto extends DatabaseConnectionUIDto {
    @Schema(description = "The password was changed", example = "false")
    private boolean passwordChanged;

    public ClusterUpdateConnectionUIDto(final String url, final String username, final String password,
                                        final boolean passwordChanged) {
        super(url, username, password);
        this.passwordChanged = passwordChanged;
    }
}
