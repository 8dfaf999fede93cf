/*
 * Declares the audit hooks for actions on a running transaction, given its entity.
 */
package io.arenadata.adcc.ui.domains.audit.service;

import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.TransactionEntity;

public interface AuditTransactionService {

    void cancel(AuditInfoDto auditInfo, TransactionEntity transaction);

    void terminate(AuditInfoDto auditInfo, TransactionEntity transaction);

    /**
     * Only the new resource group name is passed; the old one is read from the transaction entity.
     */
    void reassignResourceGroup(AuditInfoDto auditInfo, TransactionEntity transaction, String newResourceGroup);
}
