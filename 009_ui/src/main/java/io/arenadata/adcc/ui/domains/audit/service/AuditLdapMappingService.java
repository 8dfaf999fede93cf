/*
 * Declares the audit hooks for mapping LDAP groups.
 */
package io.arenadata.adcc.ui.domains.audit.service;

import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;
import io.arenadata.adcc.ui.domains.audit.service.dto.AuditLdapMappingDto;
import io.arenadata.adcc.ui.domains.user.dao.entity.LdapGroupEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.CreateLdapGroupMapUIDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.UpdateLdapGroupMapUIDto;

import java.util.Collection;

public interface AuditLdapMappingService {

    void create(AuditInfoDto auditInfo, CreateLdapGroupMapUIDto group);

    /**
     * Receives the stored group entity as the before state and the request DTO as the after state.
     */
    void update(AuditInfoDto auditInfo,
        LdapGroupEntity before,
        UpdateLdapGroupMapUIDto after);

    void delete(AuditInfoDto auditInfo, LdapGroupEntity group);

    /**
     * Records a bulk change, taking the resulting mappings as a whole collection rather than one
     * group.
     */
    void actualize(AuditInfoDto auditInfo, Collection<AuditLdapMappingDto> after);
}
