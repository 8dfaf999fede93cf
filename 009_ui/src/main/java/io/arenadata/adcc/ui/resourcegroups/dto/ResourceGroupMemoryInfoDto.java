/*
 * Immutable pair of used and available memory amounts for a resource group, read through Lombok
 * getters.
 */
package io.arenadata.adcc.ui.resourcegroups.dto;

import lombok.Getter;

@Getter
public class ResourceGroupMemoryInfoDto {
    private final long used;
    private final long available;

    public ResourceGroupMemoryInfoDto(long used, long available) {
        this.used = used;
        this.available = available;
    }
}
