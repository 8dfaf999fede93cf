/*
 * Maps a stored cluster entity to the extended connection DTO returned to the UI. Identity,
 * connection, archive, default and version fields are copied one to one, and the database list is
 * rebuilt as DTOs.
 */
package io.arenadata.adcc.ui.domains.cluster.transformer;

import io.arenadata.adcc.ui.common.transformer.Transformer;
import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterEntity;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterConnectionExtendedUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.DatabaseUIDto;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ClusterExtendedTransformer implements Transformer<ClusterEntity, ClusterConnectionExtendedUIDto> {
    @Override
    public ClusterConnectionExtendedUIDto transform(ClusterEntity input) {
        // Each database entity becomes a DTO holding only its name and export-metrics flag, in the
        // entity's order. toList() yields an unmodifiable list.
        List<DatabaseUIDto> databaseUIDtos = input.getDatabases().stream()
                .map(databaseEntity -> new DatabaseUIDto(
                        databaseEntity.getDatabase(),
                        databaseEntity.isExportMetricsEnabled()))
                .toList();

        return new ClusterConnectionExtendedUIDto(
                input.getId(),
                input.getClusterName(),
                databaseUIDtos,
                input.getJdbcUrl(),
                input.getUsername(),
                input.isArchived(),
                input.isDefault(),
                input.getVersion());
    }
}
