/*
 * Immutable Lombok value, with getters, equals, hashCode and toString generated.
 */
package io.arenadata.adcc.common.model.version;

import lombok.Value;

/**
 * Name and version of a running program, as its build info gives them.
 */
@Value
public class VersionInfo {
    String name;
    String version;
}
