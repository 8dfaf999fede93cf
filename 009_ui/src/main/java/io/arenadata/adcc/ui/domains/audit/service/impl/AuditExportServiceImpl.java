/*
 * Records which databases of a cluster have metric export turned on, writing one record per call.
 * The before-list comes from the stored cluster and the after-list is taken as passed in. The
 * stored cluster may be null; in that case the before-list is empty and a placeholder takes the
 * place of the cluster name.
 */
package io.arenadata.adcc.ui.domains.audit.service.impl;

import io.arenadata.adcc.common.enums.audit.operation.AuditObjectOperation;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields;
import io.arenadata.adcc.ui.domains.audit.dao.AuditOperationDao;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditDiffDto;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;
import io.arenadata.adcc.ui.domains.audit.provider.AuditObjectOperationProvider;
import io.arenadata.adcc.ui.domains.audit.service.AuditExportService;
import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterDatabaseEntity;
import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterEntity;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class AuditExportServiceImpl extends AuditService implements AuditExportService {
    /**
     * Object name written when no stored cluster is given.
     */
    private static final String UNEXISTENT_CLUSTER_NAME_REPLACEMENT = "<unexistent cluster>";

    public AuditExportServiceImpl(
            AuditOperationDao auditOperationDao,
            AuditObjectOperationProvider objectOperationProvider
    ) {
        super(auditOperationDao, objectOperationProvider);
    }

    @Override
    public void setExportDatabases(
            AuditInfoDto auditInfoDto,
            @Nullable ClusterEntity oldCluster,
            Collection<String> newDatabases
    ) {
        var optionalCluster = Optional.ofNullable(oldCluster);
        // Only databases flagged by isExportMetricsEnabled count as previously exported. For
        // example, stored databases x (on) and y (off) give a before-list of [x].
        var oldDatabases = optionalCluster
                .map(cluster -> cluster.getDatabases().stream()
                        .filter(ClusterDatabaseEntity::isExportMetricsEnabled)
                        .map(ClusterDatabaseEntity::getDatabase)
                        .collect(Collectors.toList())
                )
                .orElse(List.of());

        // No comparison is made, so a record is written even when the old and new lists hold the
        // same names.
        create(
                auditInfoDto,
                optionalCluster.map(ClusterEntity::getClusterName).orElse(UNEXISTENT_CLUSTER_NAME_REPLACEMENT),
                AuditObjectOperation.CLUSTER_EXPORT_DATABASES_UPDATE,
                List.of(new AuditDiffDto(AuditOperationFields.CLUSTER_EXPORT_DATABASES, oldDatabases, newDatabases))
        );
    }
}
