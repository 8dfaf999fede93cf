/*
 * Immutable holder, filled once through the Lombok all-args constructor in the order id, name,
 * version, and exposing getters only.
 */
package io.arenadata.adcc.scheduler.dao.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A cluster as it is written to the export target: id, name and version.
 */
@Getter
@AllArgsConstructor
public class ClusterDto {
    private final int id;
    private final String name;
    /**
     * Boxed, so it may be null.
     */
    private final Integer version;
}
