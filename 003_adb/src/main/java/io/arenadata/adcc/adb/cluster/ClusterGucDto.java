/*
 * Immutable holder: Lombok builds one constructor that takes all four fields and makes every field
 * private and final, with getters only.
 */
package io.arenadata.adcc.adb.cluster;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.FieldDefaults;

/**
 * One configuration parameter of the cluster as pg_settings shows it: name, value, type and short
 * description.
 */
@Getter
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class ClusterGucDto {
    String name;
    String value;
    String vartype;
    String shortDesc;
}
