/*
 * An immutable name-and-description pair, set once by the constructor in that order and exposed
 * through getters.
 */
package io.arenadata.adcc.ui.domains.appconfig.rest.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A group of application parameters: its path name (e.g. general) and description.
 */
@Getter
@AllArgsConstructor
public class ConfigGroupUIDto {
    private final String name;
    private final String description;
}
