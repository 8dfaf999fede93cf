/*
 * Immutable, builder-built filter for the LDAP group lookup; AdminServiceImpl passes one with both
 * fields null to fetch every group.
 */
package io.arenadata.adcc.ui.domains.user.rest.dto.ldap;

import io.swagger.v3.oas.annotations.Parameter;

import lombok.Builder;
import lombok.Getter;

/**
 * Filter of the LDAP group search: part of the group name and/or the group's id (objectGUID as a
 * UUID string). Both may be null.
 */
@Getter
@Builder
public class LdapCriteriaDto {
    @Parameter(description = "Partial filter by group name")
    private final String groupName;
    @Parameter(description = "Group id (objectGUID)")
    private final String groupId;
}
