/*
 * Holds a new resource group name. @NotBlank makes validation reject null, empty or
 * whitespace-only values.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResourceGroupDto {
    @Schema(description = "New resourceGroup name", required = true)
    @NotBlank
    private String resourceGroup;
}
