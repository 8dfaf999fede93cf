/*
 * Holds one spill-collection setting and turns the incoming text into the enum once, in the
 * setter, so readers get a typed value through the Lombok getter.
 */
package io.arenadata.adcc.common.model;

import io.arenadata.adcc.common.enums.SpillsCollectionMode;

import lombok.Getter;

/**
 * Spill collection settings. The mode arrives as the name of a SpillsCollectionMode constant (from
 * the app config table or from an update request) and is kept as the constant.
 */
@Getter
public class SpillProperties {

    private SpillsCollectionMode collectionMode;

    /**
     * A null name clears the mode; a name that is no constant throws IllegalArgumentException.
     */
    public void setCollectionMode(String collectionMode) {
        // valueOf requires the exact constant name, so a name in different case also throws.
        this.collectionMode = collectionMode == null ? null : SpillsCollectionMode.valueOf(collectionMode);
    }
}
