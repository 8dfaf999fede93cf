/*
 * Connection details for an update that also record whether the password was changed. Callers set
 * this through the four-argument constructor and read it with isPasswordChanged.
 */
package io.arenadata.adcc.ui.domains.cluster.service.dto;

import jakarta.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public class ClusterUpdateConnectionDto extends ClusterConnectionDto {
    @NotNull
    private final boolean passwordChanged;

    public ClusterUpdateConnectionDto(String jdbcUrl, String username, String password, boolean passwordChanged) {
        super(jdbcUrl, username, password);
        this.passwordChanged = passwordChanged;
    }

    public boolean isPasswordChanged() {
        return passwordChanged;
    }
}
