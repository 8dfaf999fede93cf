/*
 * Builds ClusterInfo for a cluster id from the record that ClusterDao returns. It combines the id,
 * a DatabaseConnectionDto made from the stored JDBC URL, user name and decrypted password, and the
 * stored version.
 */
package io.arenadata.adcc.scheduler.provider;

import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;
import io.arenadata.adcc.adb.core.ClusterInfoProvider;
import io.arenadata.adcc.common.util.Encryptor;
import io.arenadata.adcc.scheduler.dao.ClusterDao;
import io.arenadata.adcc.scheduler.dao.entity.ClusterConnectionEntity;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class ClusterInfoProviderImpl implements ClusterInfoProvider {

    private final ClusterDao clusterDao;

    @Override
    public Optional<ClusterInfo> get(int clusterId) {
        // When the DAO finds no record, the result is an empty Optional and no password decryption
        // happens.
        return clusterDao.getById(clusterId).map(cluster ->
            new ClusterInfo(clusterId, getClusterConnectionDto(cluster), cluster.getVersion()));
    }

    private DatabaseConnectionDto getClusterConnectionDto(ClusterConnectionEntity cluster) {
        // The stored password is decrypted here, so the connection holds it in plain form.
        return new DatabaseConnectionDto(cluster.getJdbcUrl(), cluster.getUsername(),
            Encryptor.decryptPassword(cluster.getEncryptedPassword()));
    }
}
