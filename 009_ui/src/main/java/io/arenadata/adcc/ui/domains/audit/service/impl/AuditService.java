/*
 * Shared writer for audit records. It wraps the caller's info, object name, operation and diffs
 * into one AuditOperationDaoDto, hands it to the DAO, and logs when the insert reports failure.
 * The job, LDAP mapping and system user audit services extend it and send each of their records
 * through create.
 */
package io.arenadata.adcc.ui.domains.audit.service.impl;

import io.arenadata.adcc.common.enums.audit.operation.AuditObjectOperation;
import io.arenadata.adcc.ui.domains.audit.dao.AuditOperationDao;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditDiffDto;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditOperationDaoDto;
import io.arenadata.adcc.ui.domains.audit.provider.AuditObjectOperationProvider;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(prefix = "config.audit", name = "enabled")
public class AuditService {
    private static final Logger log = LoggerFactory.getLogger(AuditService.class);

    private final AuditOperationDao auditOperationDao;
    private final AuditObjectOperationProvider objectOperationProvider;

    public AuditService(
            final AuditOperationDao auditOperationDao,
            final AuditObjectOperationProvider objectOperationProvider) {
        this.auditOperationDao = auditOperationDao;
        this.objectOperationProvider = objectOperationProvider;
    }

    /**
     * The operation enum is translated to its stored id through the provider before insertion. A
     * false result from the DAO is only logged; the method returns nothing, so callers get no
     * signal that the write failed.
     */
    public void create(
            final AuditInfoDto auditInfoDto,
            final String objectName,
            final AuditObjectOperation auditObjectOperation,
            final Collection<AuditDiffDto> diffs) {

        if (!auditOperationDao.create(
                new AuditOperationDaoDto(
                        auditInfoDto,
                        objectName,
                        objectOperationProvider.getId(auditObjectOperation),
                        diffs
                )
        )
        ) {
            log.error("Audit record wasn't created");
        }
    }
}
