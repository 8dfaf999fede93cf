/*
 * Writes audit records for per-user lists of forbidden databases. Creation, change and removal
 * each become one record named after the user, with the databases, the user name and the cluster
 * name as diff entries. Deletion asks ClusterService for the cluster by the entity's cluster id to
 * get its name; this is the only use of that dependency, and the other methods take the cluster
 * name from the request.
 */
package io.arenadata.adcc.ui.domains.audit.service.impl;

import io.arenadata.adcc.common.enums.audit.operation.AuditObjectOperation;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields;
import io.arenadata.adcc.ui.domains.audit.dao.AuditOperationDao;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditDiffDto;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;
import io.arenadata.adcc.ui.domains.audit.provider.AuditObjectOperationProvider;
import io.arenadata.adcc.ui.domains.audit.service.AuditForbiddenDbService;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterUIDto;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDto;
import io.arenadata.adcc.ui.domains.user.dao.entity.ForbiddenUserDbNameEntity;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuditForbiddenDbServiceImpl extends AuditService implements AuditForbiddenDbService {
    private static final Logger log = LoggerFactory.getLogger(AuditForbiddenDbServiceImpl.class);

    private final ClusterService clusterService;

    public AuditForbiddenDbServiceImpl(final AuditOperationDao auditOperationDao,
                                       final AuditObjectOperationProvider objectOperationProvider,
                                       final ClusterService clusterService
    ) {
        super(auditOperationDao, objectOperationProvider);
        this.clusterService = clusterService;
    }

    @Override
    public void create(final AuditInfoDto auditInfoDto,
                       final String username,
                       final ClusterUIDto dto) {
        // Full create: the user name, the requested databases and the cluster name all go on the
        // after side with null before-values.
        create(auditInfoDto, username, AuditObjectOperation.USER_FORBIDDEN_DB_CREATE, List.of(
                new AuditDiffDto(AuditOperationFields.USER_USERNAME, null, username),
                new AuditDiffDto(AuditOperationFields.FORBIDDEN_USER_DATABASES, null, dto.getDatabases()),
                new AuditDiffDto(AuditOperationFields.CLUSTER, null, dto.getName())
                )
        );
    }

    @Override
    public void create(
            AuditInfoDto auditInfoDto,
            String username
    ) {
        // This variant takes no cluster request and records only the user name entry.
        create(auditInfoDto, username, AuditObjectOperation.USER_FORBIDDEN_DB_CREATE, List.of(
                new AuditDiffDto(AuditOperationFields.USER_USERNAME, null, username)
                )
        );
    }

    @Override
    public void update(final AuditInfoDto auditInfoDto,
                       final ForbiddenUserDbNameEntity entity,
                       final ClusterUIDto dto) {
        // The stored databases are an array and are wrapped as a list so that containsAll can
        // compare them with the request.
        Collection<String> oldDatabases = Arrays.asList(entity.getDatabases());

        // The two-way containsAll check treats the lists as sets, ignoring order and repeats:
        // [a,b] vs [b,a] writes nothing, while [a] vs [a,b] writes one record. The cluster entry
        // has the request's name on both sides, marking context rather than a change.
        if (!oldDatabases.containsAll(dto.getDatabases()) || !dto.getDatabases().containsAll(oldDatabases)) {
            create(auditInfoDto, entity.getUsername(), AuditObjectOperation.USER_FORBIDDEN_DB_UPDATE, List.of(
                    new AuditDiffDto(AuditOperationFields.FORBIDDEN_USER_DATABASES, oldDatabases, dto.getDatabases()),
                    new AuditDiffDto(AuditOperationFields.CLUSTER, dto.getName(), dto.getName())
                    )
            );
        }
    }

    @Override
    public void delete(final AuditInfoDto auditInfoDto,
                       final ForbiddenUserDbNameEntity entity) {
        // The cluster is looked up only to put its name into the record. The lookup runs before
        // create, so if it throws, no record is written.
        ClusterDto cluster = clusterService.getById(entity.getClusterId());
        // All three entries carry the stored values as before-values with null after-values.
        // Unlike in update, the databases entry here holds the raw array rather than a list.
        create(auditInfoDto, entity.getUsername(), AuditObjectOperation.USER_FORBIDDEN_DB_DELETE, List.of(
                new AuditDiffDto(AuditOperationFields.USER_USERNAME, entity.getUsername(), null),
                new AuditDiffDto(AuditOperationFields.FORBIDDEN_USER_DATABASES, entity.getDatabases(), null),
                new AuditDiffDto(AuditOperationFields.CLUSTER, cluster.getName(), null)
                )
        );
    }
}
