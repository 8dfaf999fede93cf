/*
 * Declares the single operation that saves one resource-group configuration audit record, marked
 * to run in a transaction.
 */
package io.arenadata.adcc.querydb.resourcegroups.audit;

import org.springframework.transaction.annotation.Transactional;

public interface ResourceGroupConfigAuditDao {
    @Transactional
    ResourceGroupConfigAuditEntity create(ResourceGroupConfigAuditDaoDto dto);
}
