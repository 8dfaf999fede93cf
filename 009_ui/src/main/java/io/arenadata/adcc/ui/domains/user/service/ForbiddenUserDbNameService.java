/*
 * Declares reads, saves and deletes of per-user database-name entries grouped by Integer cluster
 * key. Every method needs the acting UserDetails except the allowed-names lookup.
 */
package io.arenadata.adcc.ui.domains.user.service;

import io.arenadata.adcc.ui.domains.user.rest.dto.ForbiddenUserDbCriteriaDto;
import io.arenadata.adcc.ui.domains.user.service.dto.ForbiddenUserDbNameDto;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.springframework.security.core.userdetails.UserDetails;

public interface ForbiddenUserDbNameService {
    Collection<ForbiddenUserDbNameDto> get(UserDetails securityUser, ForbiddenUserDbCriteriaDto criteriaDto);
    ForbiddenUserDbNameDto getByUsername(UserDetails securityUser, String username);
    /**
     * The Set values collapse duplicate database names within one Integer key.
     */
    void save(UserDetails securityUser, String username, Map<Integer, Set<String>> dbNameByClusterId);
    void delete(UserDetails securityUser, String username);
    Map<Integer, Collection<String>> getAllowedDbNamesByUsername(String username);
}
