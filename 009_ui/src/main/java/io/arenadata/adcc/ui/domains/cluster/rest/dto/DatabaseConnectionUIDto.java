/*
 * Carries the url, username and password of one JDBC connection; Lombok generates accessors,
 * equality and both constructors, and the no-argument one lets a JSON mapper build it before
 * filling the fields.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto;

import io.arenadata.adcc.ui.domains.cluster.validator.ExportDatabaseUrlValidator;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * JDBC connection data as the UI sends it.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DatabaseConnectionUIDto {
    @ExportDatabaseUrlValidator
    @Schema(description = "JDBC url", requiredMode = Schema.RequiredMode.REQUIRED,
            example = "jdbc:postgresql://localhost:5432/postgres")
    private String url;

    @NotBlank
    @Schema(description = "Username", requiredMode = Schema.RequiredMode.REQUIRED, example = "gpadmin")
    private String username;

    /**
     * No constraint here, so a null or empty password passes validation.
     */
    @Schema(description = "Password")
    private String password;
}
