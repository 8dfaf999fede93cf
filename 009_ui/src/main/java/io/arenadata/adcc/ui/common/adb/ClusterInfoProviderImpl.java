/*
 * Turns a stored cluster row into the connection info the ADB core uses. get loads the entity by
 * id and, when it exists, builds a ClusterInfo from its JDBC URL, username, decrypted password and
 * version.
 */
package io.arenadata.adcc.ui.common.adb;

import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;
import io.arenadata.adcc.adb.core.ClusterInfoProvider;
import io.arenadata.adcc.common.util.Encryptor;
import io.arenadata.adcc.ui.domains.cluster.dao.ClusterDao;
import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterEntity;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class ClusterInfoProviderImpl implements ClusterInfoProvider {

    private final ClusterDao clusterDao;

    @Override
    public Optional<ClusterInfo> get(int clusterId) {
        // A null from the DAO becomes an empty Optional, so an unknown id gives no ClusterInfo
        // rather than an exception.
        return Optional.ofNullable(this.clusterDao.get(clusterId))
            .map(cluster -> new ClusterInfo(
                clusterId,
                getClusterConnectionDto(cluster),
                cluster.getVersion()));
    }

    /**
     * The stored password is decrypted on every call rather than kept in this bean.
     */
    private DatabaseConnectionDto getClusterConnectionDto(ClusterEntity cluster) {
        return new DatabaseConnectionDto(
            cluster.getJdbcUrl(),
            cluster.getUsername(),
            Encryptor.decryptPassword(cluster.getEncryptedPassword())
        );
    }
}
