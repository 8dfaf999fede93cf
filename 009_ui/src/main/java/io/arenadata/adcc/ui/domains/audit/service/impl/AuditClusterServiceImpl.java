/*
 * Turns cluster changes into audit records. Each method compares the state before and after,
 * builds a list of AuditDiffDto entries in (field, before, after) form, and passes it to the
 * inherited create together with the cluster or setting name and an operation kind. Creations put
 * null on the before side and deletions put null on the after side. Update-style methods record
 * only the fields that actually differ and skip the call when nothing differs. Some methods write
 * several records per call, one per affected cluster or setting.
 */
package io.arenadata.adcc.ui.domains.audit.service.impl;

import io.arenadata.adcc.common.enums.audit.operation.AuditObjectOperation;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields;
import io.arenadata.adcc.ui.domains.audit.dao.AuditOperationDao;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditDiffDto;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;
import io.arenadata.adcc.ui.domains.audit.provider.AuditObjectOperationProvider;
import io.arenadata.adcc.ui.domains.audit.service.AuditClusterService;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterCreateUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterUpdateConnectionUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterUpdateDatabasesUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterUpdateUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.DatabaseConnectionUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.FetchAndCreateClusterUIDto;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class AuditClusterServiceImpl extends AuditService implements AuditClusterService {
    /**
     * Before-value that setGuc uses when the old map has no entry, or only a null entry, for a
     * setting.
     */
    private static final String UNKNOWN_VALUE = "unknown";

    public AuditClusterServiceImpl(final AuditOperationDao auditOperationDao,
                                   final AuditObjectOperationProvider objectOperationProvider
    ) {
        super(auditOperationDao, objectOperationProvider);
    }

    @Override
    public void create(final AuditInfoDto auditInfoDto, final ClusterCreateUIDto dto) {
        // Records the three fields of the new cluster with null before-values; getConnection() is
        // dereferenced without a check, so the request must carry a connection.
        create(auditInfoDto, dto.getName(), AuditObjectOperation.CLUSTER_CREATE, List.of(
                new AuditDiffDto(AuditOperationFields.CLUSTER_DATABASES, null, dto.getDatabases()),
                new AuditDiffDto(AuditOperationFields.CLUSTER_JDBC_URL, null, dto.getConnection().getUrl()),
                new AuditDiffDto(AuditOperationFields.CLUSTER_USERNAME, null, dto.getConnection().getUsername())
                )
        );
    }

    @Override
    public void update(final AuditInfoDto auditInfoDto,
                       final ClusterDto entity,
                       final ClusterUpdateUIDto dto) {
        var diffs = new ArrayList<AuditDiffDto>();

        // The archive flag is recorded only when the requested value differs from the stored one.
        if (entity.isArchived() != dto.isArchived()) {
            diffs.add(new AuditDiffDto(AuditOperationFields.CLUSTER_ARCHIVED, entity.isArchived(),
                    dto.isArchived()));
        }

        // A null connection skips all three connection checks, and a null URL also adds no entry
        // because map turns it into an empty Optional.
        Optional.ofNullable(dto.getConnection())
                .map(DatabaseConnectionUIDto::getUrl)
                .filter(value -> !value.equals(entity.getConnectionDto().getJdbcUrl()))
                .ifPresent(value -> diffs.add(new AuditDiffDto(AuditOperationFields.CLUSTER_JDBC_URL,
                        entity.getConnectionDto().getJdbcUrl(), value)));
        // Password changes are flagged from the request's own isPasswordChanged rather than by
        // comparison. Both sides are empty strings, so the record notes the change without holding
        // any password.
        Optional.ofNullable(dto.getConnection())
                .filter(ClusterUpdateConnectionUIDto::isPasswordChanged)
                .ifPresent(value -> diffs.add(new AuditDiffDto(AuditOperationFields.CLUSTER_PASSWORD, "", "")));
        Optional.ofNullable(dto.getConnection()).map(DatabaseConnectionUIDto::getUsername)
                .filter(value -> !value.equals(entity.getConnectionDto().getUsername()))
                .ifPresent(value -> diffs.add(new AuditDiffDto(AuditOperationFields.CLUSTER_USERNAME,
                        entity.getConnectionDto().getUsername(), value)));

        // Example: archived flag unchanged and only the username differs gives one CLUSTER_UPDATE
        // record with a single entry; with no differences at all, no record is written.
        if (!diffs.isEmpty()) {
            create(auditInfoDto, entity.getName(), AuditObjectOperation.CLUSTER_UPDATE, diffs);
        }

    }

    @Override
    public void updateDatabases(final AuditInfoDto auditInfoDto,
                                final ClusterDto entity,
                                final ClusterUpdateDatabasesUIDto dto) {
        var diffs = new ArrayList<AuditDiffDto>();

        // The two containsAll checks compare contents while ignoring order and repeats: [a,b] vs
        // [b,a] and [a] vs [a,a] write nothing, while [a] vs [a,b] writes one entry holding the
        // full old and new lists. A null request list writes nothing.
        Optional.ofNullable(dto.getDatabases())
                .filter(value -> !entity.getDatabases().containsAll(value) || !value.containsAll(entity.getDatabases()))
                .ifPresent(value -> diffs.add(new AuditDiffDto(AuditOperationFields.CLUSTER_DATABASES,
                        entity.getDatabases(), value)
                ));

        if (!diffs.isEmpty()) {
            create(auditInfoDto, entity.getName(), AuditObjectOperation.CLUSTER_DATABASES_UPDATE, diffs);
        }
    }

    @Override
    public void delete(final AuditInfoDto auditInfoDto, final ClusterDto entity) {
        // Snapshots five stored fields with null after-values, so the record keeps what the
        // deleted cluster looked like.
        create(auditInfoDto, entity.getName(), AuditObjectOperation.CLUSTER_DELETE, List.of(
                new AuditDiffDto(AuditOperationFields.CLUSTER_DATABASES, entity.getDatabases(), null),
                new AuditDiffDto(AuditOperationFields.CLUSTER_JDBC_URL, entity.getConnectionDto().getJdbcUrl(), null),
                new AuditDiffDto(AuditOperationFields.CLUSTER_USERNAME, entity.getConnectionDto().getUsername(), null),
                new AuditDiffDto(AuditOperationFields.CLUSTER_ARCHIVED, entity.isArchived(), null),
                new AuditDiffDto(AuditOperationFields.CLUSTER_DEFAULT, entity.isDefault(), null)
                )
        );
    }

    @Override
    public void recreateCluster(final AuditInfoDto auditInfoDto,
                                final Collection<ClusterDto> entities,
                                final Integer oldDefaultClusterId,
                                final FetchAndCreateClusterUIDto dto) {
        // The first record is the new cluster. Its default flag is true exactly when some cluster
        // was default before, meaning the new cluster takes over that role.
        create(auditInfoDto, dto.getName(), AuditObjectOperation.CLUSTER_CREATE, List.of(
                new AuditDiffDto(AuditOperationFields.CLUSTER_JDBC_URL, null, dto.getConnection().getUrl()),
                new AuditDiffDto(AuditOperationFields.CLUSTER_USERNAME, null, dto.getConnection().getUsername()),
                new AuditDiffDto(AuditOperationFields.CLUSTER_DEFAULT, null, oldDefaultClusterId != null)
                )
        );

        // Each cluster in the collection then gets its own CLUSTER_ARCHIVE record with archived
        // going from false to true, written in the collection's iteration order.
        entities.forEach(cluster -> {
            var diffs = new ArrayList<AuditDiffDto>();

            diffs.add(new AuditDiffDto(AuditOperationFields.CLUSTER_ARCHIVED, false, true));

            // The null check comes first, so only the former default gets the extra default
            // true-to-false entry. For example, with oldDefaultClusterId 3 and clusters 3 and 5,
            // cluster 3 gets two entries and cluster 5 gets one.
            if (oldDefaultClusterId != null && oldDefaultClusterId == cluster.getId()) {
                diffs.add(new AuditDiffDto(AuditOperationFields.CLUSTER_DEFAULT, true, false));
            }

            create(auditInfoDto, cluster.getName(), AuditObjectOperation.CLUSTER_ARCHIVE, diffs);
        });
    }

    @Override
    public void updateJdbcUrl(final AuditInfoDto auditInfoDto,
                              final ClusterDto entity,
                              final DatabaseConnectionUIDto dto) {
        var diffs = new ArrayList<AuditDiffDto>();
        // URL and username are each recorded only when present and different from the stored
        // value.
        Optional.ofNullable(dto.getUrl())
                .filter(value -> !value.equals(entity.getConnectionDto().getJdbcUrl()))
                .ifPresent(value -> diffs.add(new AuditDiffDto(AuditOperationFields.CLUSTER_JDBC_URL,
                        entity.getConnectionDto().getJdbcUrl(), value)));
        Optional.ofNullable(dto.getUsername())
                .filter(value -> !value.equals(entity.getConnectionDto().getUsername()))
                .ifPresent(value -> diffs.add(new AuditDiffDto(AuditOperationFields.CLUSTER_USERNAME,
                        entity.getConnectionDto().getUsername(), value)));
        // The password is never compared with the stored one: any non-null password adds an entry,
        // again with empty strings on both sides.
        Optional.ofNullable(dto.getPassword())
                .ifPresent(value -> diffs.add(new AuditDiffDto(AuditOperationFields.CLUSTER_PASSWORD, "", "")));

        if (!diffs.isEmpty()) {
            create(auditInfoDto, entity.getName(), AuditObjectOperation.CLUSTER_UPDATE, diffs);
        }
    }

    @Override
    public void setDefault(final AuditInfoDto auditInfoDto,
                           final ClusterDto oldDefaultCluster,
                           final ClusterDto newDefaultCluster) {
        // Moving the default writes two records: the old default goes from true to false and the
        // new one from false to true. Passing the same id for both writes nothing.
        if (oldDefaultCluster.getId() != newDefaultCluster.getId()) {
            create(auditInfoDto,
                    oldDefaultCluster.getName(),
                    AuditObjectOperation.CLUSTER_UPDATE,
                    List.of(new AuditDiffDto(AuditOperationFields.CLUSTER_DEFAULT, true, false))
            );
            create(auditInfoDto,
                    newDefaultCluster.getName(),
                    AuditObjectOperation.CLUSTER_UPDATE,
                    List.of(new AuditDiffDto(AuditOperationFields.CLUSTER_DEFAULT, false, true))
            );
        }
    }

    @Override
    public void setArchive(final AuditInfoDto auditInfoDto,
                           final ClusterDto oldCluster,
                           final boolean archiveCommandValue) {
        // The operation is picked from the current state. A stored archived cluster given false
        // becomes CLUSTER_ACTIVATE with entry true to false; an active cluster given true becomes
        // CLUSTER_ARCHIVE with false to true.
        if (oldCluster.isArchived() != archiveCommandValue) {
            create(auditInfoDto,
                    oldCluster.getName(),
                    oldCluster.isArchived() ? AuditObjectOperation.CLUSTER_ACTIVATE : AuditObjectOperation.CLUSTER_ARCHIVE,
                    List.of(new AuditDiffDto(AuditOperationFields.CLUSTER_ARCHIVED, oldCluster.isArchived(), archiveCommandValue))
            );
        }
    }

    @Override
    public void setGuc(final AuditInfoDto auditInfoDto,
                       final Map<String, String> newGucValuesByName,
                       final Map<String, String> oldGucValuesByName,
                       final String clusterName) {
        // The cluster entry has the same name on both sides, so it only ties each record to its
        // cluster. The same instance is shared by every record this call writes.
        var clusterAuditDiffDto = new AuditDiffDto(AuditOperationFields.CLUSTER, clusterName, clusterName);

        // Writes one record per setting in the new map, named after that setting; settings found
        // only in the old map produce nothing. Example: old {a=1} and new {a=2, b=3} give a 1 to 2
        // and b unknown to 3, while new {a=1} gives no record.
        newGucValuesByName.forEach((gucName, newGucValue) -> Optional.ofNullable(oldGucValuesByName.get(gucName)).ifPresentOrElse(
                oldGucValue -> {
                    // Unchanged values are skipped. The comparison calls equals on the old value,
                    // so a null new value counts as a change.
                    if (!oldGucValue.equals(newGucValue)) {
                        create(
                                auditInfoDto,
                                gucName,
                                AuditObjectOperation.CLUSTER_GUC_UPDATE,
                                List.of(new AuditDiffDto(AuditOperationFields.GUC_VALUE, oldGucValue, newGucValue),
                                        clusterAuditDiffDto)
                        );
                    }
                },
                () -> create(
                        auditInfoDto,
                        gucName,
                        AuditObjectOperation.CLUSTER_GUC_UPDATE,
                        List.of(new AuditDiffDto(AuditOperationFields.GUC_VALUE, UNKNOWN_VALUE, newGucValue),
                                clusterAuditDiffDto)
                )
        ));
    }
}
