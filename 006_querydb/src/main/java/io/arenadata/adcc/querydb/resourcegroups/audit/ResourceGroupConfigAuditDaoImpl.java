/*
 * Builds a new audit entity from the DTO by copying every field one-to-one, then hands it to the
 * injected JPA EntityManager for insertion. The same instance is returned to the caller.
 */
package io.arenadata.adcc.querydb.resourcegroups.audit;

import jakarta.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class ResourceGroupConfigAuditDaoImpl implements ResourceGroupConfigAuditDao {
    private final EntityManager entityManager;

    @Override
    public ResourceGroupConfigAuditEntity create(ResourceGroupConfigAuditDaoDto resourceGroupConfigAuditDaoDto) {
        ResourceGroupConfigAuditEntity resGroupConfigAudit = new ResourceGroupConfigAuditEntity();
        resGroupConfigAudit.setClusterId(resourceGroupConfigAuditDaoDto.getClusterId());
        resGroupConfigAudit.setGroupId(resourceGroupConfigAuditDaoDto.getGroupId());
        resGroupConfigAudit.setGroupName(resourceGroupConfigAuditDaoDto.getGroupName());
        resGroupConfigAudit.setLimitType(resourceGroupConfigAuditDaoDto.getLimitType());
        resGroupConfigAudit.setDateTime(resourceGroupConfigAuditDaoDto.getDateTime());
        resGroupConfigAudit.setValueFrom(resourceGroupConfigAuditDaoDto.getValueFrom());
        resGroupConfigAudit.setValueTo(resourceGroupConfigAuditDaoDto.getValueTo());
        resGroupConfigAudit.setUsername(resourceGroupConfigAuditDaoDto.getUsername());
        // persist makes the new entity managed rather than issuing the insert at once. Because the
        // returned object is that managed instance, any later change to it inside the same
        // transaction is also written.
        entityManager.persist(resGroupConfigAudit);
        return resGroupConfigAudit;
    }
}
