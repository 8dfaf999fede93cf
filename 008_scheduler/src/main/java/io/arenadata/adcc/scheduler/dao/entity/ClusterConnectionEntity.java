/*
 * Immutable connection settings for one cluster: name, JDBC URL, credentials, archived flag and
 * segment topology, all set once through the all-arguments constructor.
 */
package io.arenadata.adcc.scheduler.dao.entity;

import io.arenadata.adcc.adb.cluster.SegmentEntity;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ClusterConnectionEntity {
    private final int id;
    private final String clusterName;
    private final String jdbcUrl;
    private final String username;
    private final String encryptedPassword;
    private final boolean archived;
    private final Collection<SegmentEntity> topology;
    private final Integer version;
}
