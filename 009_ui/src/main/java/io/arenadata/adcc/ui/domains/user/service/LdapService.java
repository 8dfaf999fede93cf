/*
 * Declares LDAP lookups: finding a user by credentials and listing groups that match a criteria
 * DTO.
 */
package io.arenadata.adcc.ui.domains.user.service;

import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.LdapCriteriaDto;
import io.arenadata.adcc.ui.domains.user.service.dto.LdapGroupDto;
import io.arenadata.adcc.ui.domains.user.service.dto.LdapUserDto;

import java.util.Collection;
import java.util.Optional;

public interface LdapService {
    /**
     * The Optional result lets callers handle a missing match without null checks.
     */
    Optional<LdapUserDto> findUser(String username, String password);
    Collection<LdapGroupDto> getGroups(LdapCriteriaDto ldapCriteriaDto);
}
