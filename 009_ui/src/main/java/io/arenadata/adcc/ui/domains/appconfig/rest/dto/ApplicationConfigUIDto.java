/*
 * An immutable response item, built only through the constructor in the order type, value,
 * dictionary and serialized through its getters.
 */
package io.arenadata.adcc.ui.domains.appconfig.rest.dto;

import io.arenadata.adcc.common.enums.appconfig.AppConfigParamType;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One application parameter: its type, its value (the default when none is set) and the allowed
 * values, null when any value of the type is allowed.
 */
@Getter
@AllArgsConstructor
public class ApplicationConfigUIDto {
    private final AppConfigParamType type;
    private final String value;
    /**
     * A list, unlike the entity's array column.
     */
    private final List<String> dictionary;
}
