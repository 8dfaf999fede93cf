/*
 * Writes audit entries for actions taken on a transaction. Each public method builds a list with
 * one field change, given as field, old value and new value. It passes that list to the inherited
 * create method, together with the caller's audit info, the transaction id as text and the
 * constant for the operation. Cancel and terminate both record the status moving from its current
 * value to ABORTED. A resource group reassignment is recorded only when the group really changes.
 */
package io.arenadata.adcc.ui.domains.audit.service.impl;

import io.arenadata.adcc.ui.domains.audit.dao.AuditOperationDao;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditDiffDto;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;
import io.arenadata.adcc.ui.domains.audit.provider.AuditObjectOperationProvider;
import io.arenadata.adcc.ui.domains.audit.service.AuditTransactionService;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.TransactionEntity;

import java.util.List;

import static io.arenadata.adcc.common.enums.audit.operation.AuditObjectOperation.TRANSACTION_CANCEL;
import static io.arenadata.adcc.common.enums.audit.operation.AuditObjectOperation.TRANSACTION_RESOURCE_GROUP_CHANGE;
import static io.arenadata.adcc.common.enums.audit.operation.AuditObjectOperation.TRANSACTION_TERMINATE;
import static io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields.TRANSACTION_RESOURCE_GROUP;
import static io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields.TRANSACTION_STATUS;
import static io.arenadata.adcc.common.enums.dao.TransactionStatus.ABORTED;

public class AuditTransactionServiceImpl extends AuditService implements AuditTransactionService {

    public AuditTransactionServiceImpl(final AuditOperationDao auditOperationDao,
                                       final AuditObjectOperationProvider objectOperationProvider) {
        super(auditOperationDao, objectOperationProvider);
    }

    @Override
    public void cancel(final AuditInfoDto auditInfoDto, final TransactionEntity entity) {
        // Cancel and terminate produce the same status change from the entity's stored status to
        // ABORTED; the two entries differ only in their operation constant.
        create(auditInfoDto,
                entity.getTransactionId().toString(),
                TRANSACTION_CANCEL,
                List.of(new AuditDiffDto(TRANSACTION_STATUS, entity.getStatus(), ABORTED.name())));
    }

    @Override
    public void terminate(final AuditInfoDto auditInfoDto, final TransactionEntity entity) {
        create(auditInfoDto,
                entity.getTransactionId().toString(),
                TRANSACTION_TERMINATE,
                List.of(new AuditDiffDto(TRANSACTION_STATUS, entity.getStatus(), ABORTED.name())));
    }

    @Override
    public void reassignResourceGroup(final AuditInfoDto auditInfoDto,
                                      final TransactionEntity entity,
                                      final String newResourceGroup) {
        // equals is called on the stored group, so the entity must carry a non-null resource
        // group. A null new group counts as a change. Moving from "default" to "default" records
        // nothing; moving from "default" to "etl" records one entry with the old and new names.
        if (!entity.getResourceGroup().equals(newResourceGroup)) {
            create(auditInfoDto,
                    entity.getTransactionId().toString(),
                    TRANSACTION_RESOURCE_GROUP_CHANGE,
                    List.of(new AuditDiffDto(TRANSACTION_RESOURCE_GROUP, entity.getResourceGroup(), newResourceGroup)));
        }
    }
}
