/*
 * Immutable set of the values written to one cluster row, built in a single constructor call. The
 * version is held as an AdbVersion enum, whereas ClusterEntity maps the version column to an
 * Integer.
 */
package io.arenadata.adcc.ui.domains.cluster.dao.dto;

import io.arenadata.adcc.common.enums.AdbVersion;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * What ClusterDaoImpl writes to a cluster row. The password is already encrypted here.
 */
@Getter
@AllArgsConstructor
public class ClusterDaoDto {
    private final String name;
    private final String jdbcUrl;
    private final String username;
    private final String encryptedPassword;
    private final boolean archived;
    private final boolean changePassword;
    private final String topology;
    private final AdbVersion version;
}
