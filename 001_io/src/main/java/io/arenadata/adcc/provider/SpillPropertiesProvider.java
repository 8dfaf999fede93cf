/*
 * Contract that supplies a SpillProperties object to its callers.
 */
package io.arenadata.adcc.provider;

import io.arenadata.adcc.common.model.SpillProperties;

public interface SpillPropertiesProvider {
    SpillProperties getSpillProperties();
}
